/*
 * Installs three launcher apps out of label order, opens the app list from the menu and checks the
 * list's order, that a tap starts the tapped app and that a long tap toasts its package.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppListTest
{
    @Test
    public void theMenuOpensTheAppListSortedByLabelWhereATapStartsAndALongTapShowsThePackage() throws InterruptedException
    {
        // Installed as Charlie, Alpha, Bravo, so the shown order must come from sorting.
        AppHost.install("c.pkg", "c.Main", "Charlie");
        AppHost.install("a.pkg", "a.Main", "Alpha");
        AppHost.install("b.pkg", "b.Main", "Bravo");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.button_open).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), open.getComponent().getClassName());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, open).setup().get();
        GridView grid = list.findViewById(R.id.gvAppList);
        // Four entries: the three installed apps and the launcher itself; the list loads in the
        // background, hence the wait.
        AppHost.idleUntil(() -> grid.getAdapter().getCount() == 4);
        String labels = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
            labels += text.getText() + ",";
        }
        // The launcher's own label sorts after Charlie; the loop leaves a comma after each label.
        assertEquals("Alpha,Bravo,Charlie,MyCarLauncher,", labels);

        // Position 1 is Bravo, so b.pkg's activity starts; position 2 below is Charlie.
        grid.performItemClick(null, 1, 1);
        assertEquals(new ComponentName("b.pkg", "b.Main"), shadowOf(list).getNextStartedActivity().getComponent());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        assertEquals("c.pkg", ShadowToast.getTextOfLatestToast());
    }
}

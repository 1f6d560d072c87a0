/*
 * Tests the quick-launch slots stored in default shared preferences. Each slot is a class and
 * package pair under KEY, with empty strings for an empty slot. The tests check the main screen
 * grid, LauncherUtils.loadQuickLaunchList trimming and padding, and the editor activity whose
 * result extras replace the saved slots. Results come back as request 1002, and only RESULT_OK
 * changes the preferences.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import app.launcher.LauncherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class QuickLaunchTest
{
    static final String KEY = "ru.dradatra.mycarlauncher.ql_";

    static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    /** Saves the slots as the app keeps them: {class, package} per slot, null for an empty one. */
    static void save(String[]... slots)
    {
        for (int i = 0; i < slots.length; i++)
        {
            // An empty slot is saved as two empty strings, not as missing keys.
            prefs().edit().putString(KEY + "name_" + i, slots[i] == null ? "" : slots[i][0])
                    .putString(KEY + "package_name_" + i, slots[i] == null ? "" : slots[i][1]).apply();
        }
    }

    static List<String> names(List<ActivityInfo> list)
    {
        List<String> names = new ArrayList<>();
        for (ActivityInfo a : list)
            names.add(a == null ? null : a.name);
        return names;
    }

    static String shown(GridView grid, int position)
    {
        return ((ActivityInfo) grid.getAdapter().getItem(position)).packageName;
    }

    @Test
    public void slotsOnTheMainScreenStartTheirAppsAndAnEmptySlotOpensTheEditor()
    {
        AppHost.install("a.pkg", "a.Main", "Alpha");
        AppHost.install("b.pkg", "b.Main", "Bravo");
        save(new String[] {"a.Main", "a.pkg"}, null, new String[] {"b.Main", "b.pkg"});
        MainActivity main = AppHost.startMain().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        GridView grid = main.findViewById(R.id.launchWidget);
        // The empty middle slot still takes a grid position, so three slots give three items.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("b.pkg", shown(grid, 2));

        grid.performItemClick(null, 2, 2);
        // A filled slot starts its app's component directly.
        assertEquals(new ComponentName("b.pkg", "b.Main"), shadowOf(main).getNextStartedActivityForResult().intent.getComponent());

        grid.performItemClick(null, 1, 1);
        // An empty slot opens the editor with request 1002, and that is the only start the click
        // makes.
        IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditQuickLauncherActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1002, editor.requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled editor result leaves the saved slots unchanged.
        assertEquals("a.pkg", prefs().getString(KEY + "package_name_0", null));
        Intent result = new Intent().putExtra(KEY + "name_0", "b.Main").putExtra(KEY + "package_name_0", "b.pkg");
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, result);
        // An OK result holding only slot 0 rewrites all slots: slot 0 becomes b.pkg and slot 2 is
        // cleared to "". The trailing empties are then trimmed, leaving one grid item.
        assertEquals("b.pkg", prefs().getString(KEY + "package_name_0", null));
        assertEquals("", prefs().getString(KEY + "name_2", null));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("b.pkg", shown(grid, 0));
    }

    @Test
    public void onlyTrailingEmptySlotsAreTrimmedAndAnUninstalledAppLeavesItsSlotEmpty()
    {
        AppHost.install("a.pkg", "a.Main", "Alpha");
        save(new String[] {"gone.Main", "gone.pkg"}, null, new String[] {"a.Main", "a.pkg"}, null,
                new String[] {"a.Main", ""});
        List<ActivityInfo> trimmed = LauncherUtils.loadQuickLaunchList(prefs(), AppHost.app().getPackageManager(), false);
        // The uninstalled app, the empty slot and the entry with an empty package all load as
        // null. The trailing nulls are trimmed, leaving three entries.
        assertEquals(Arrays.asList(null, null, "a.Main"), names(trimmed));
        List<ActivityInfo> all = LauncherUtils.loadQuickLaunchList(prefs(), AppHost.app().getPackageManager(), true);
        // Without trimming, the list is padded to eight entries.
        assertEquals(Arrays.asList(null, null, "a.Main", null, null, null, null, null), names(all));
    }

    @Test
    public void theEditorPutsThePickedAppInTheSlotClearsASlotAndSavesOrCancels() throws InterruptedException
    {
        AppHost.install("a.pkg", "a.Main", "Alpha");
        AppHost.install("b.pkg", "b.Main", "Bravo");
        save(new String[] {"a.Main", "a.pkg"}, new String[] {"b.Main", "b.pkg"});
        EditQuickLauncherActivity editor = Robolectric.buildActivity(EditQuickLauncherActivity.class).setup().get();
        GridView apps = editor.findViewById(R.id.gvApps);
        // The app list loads off the main thread, so the test waits until the grid holds three
        // entries.
        AppHost.idleUntil(() -> apps.getAdapter().getCount() == 3);
        assertEquals(3, apps.getAdapter().getCount());

        GridView slots = editor.findViewById(R.id.gvQuickLaunch);
        slots.performItemClick(null, 2, 2);
        // Slot positions are shown to the user counting from 1, so position 2 reads as slot 3.
        assertEquals("Select app for slot 3", ((TextView) editor.findViewById(R.id.tvSelect)).getText().toString());
        // The app at position 1 is put into the selected slot 2. Slot 0 is then selected and
        // cleared.
        apps.performItemClick(null, 1, 1);
        slots.performItemClick(null, 0, 0);
        editor.findViewById(R.id.btnClear).performClick();
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bundle saved = shadowOf(editor).getResultIntent().getExtras();
        assertEquals("b.Main", saved.getString(KEY + "name_2"));
        assertEquals("b.pkg", saved.getString(KEY + "package_name_2"));
        assertEquals("b.pkg", saved.getString(KEY + "package_name_1"));
        // Slot 0 was cleared; slot 1 keeps its saved app, and slot 2 holds the pick.
        assertEquals("", saved.getString(KEY + "package_name_0", ""));
        assertTrue(editor.isFinishing());

        editor = Robolectric.buildActivity(EditQuickLauncherActivity.class).setup().get();
        // Cancel returns RESULT_CANCELED and finishes the editor.
        editor.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }
}

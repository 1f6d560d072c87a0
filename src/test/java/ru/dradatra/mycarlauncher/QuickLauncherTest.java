/*
 * Drives the quick launcher from end to end. It installs three apps, saves one slot, records usage
 * stats at set ages and opens the launcher from the main screen's music button. The saved grid
 * must hold that one slot, and the recent grid must list installed apps other than this one,
 * newest use first. A click on either grid must start the chosen package, and a long press on a
 * recent item must toast its package and class.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class QuickLauncherTest
{
    /**
     * Records one daily usage entry for pkg whose first, last and last-used times all lie
     * minutesAgo minutes before now; 180 minutes becomes 180 × 60000 = 10,800,000 ms earlier.
     */
    static void used(String pkg, long minutesAgo)
    {
        long time = System.currentTimeMillis() - minutesAgo * 60000;
        shadowOf(AppHost.app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(time).setLastTimeStamp(time)
                        .setLastTimeUsed(time).build());
    }

    /**
     * Casts the adapter's item to ActivityInfo, so any other item type fails with
     * ClassCastException.
     */
    static String pkg(GridView grid, int position)
    {
        return ((ActivityInfo) grid.getAdapter().getItem(position)).packageName;
    }

    @Test
    public void theMainScreenOpensSavedSlotsAndRecentAppsNewestFirst() throws InterruptedException
    {
        AppHost.install("a.pkg", "a.Main", "Alpha");
        AppHost.install("b.pkg", "b.Main", "Bravo");
        AppHost.install("c.pkg", "c.Main", "Charlie");
        QuickLaunchTest.save(new String[] {"a.Main", "a.pkg"});
        used("b.pkg", 180);
        used("b.pkg", 300);
        used("c.pkg", 60);
        // gone.pkg was never installed and this app's own package is the newest use, yet only two
        // items may appear, so both must be left out.
        used("gone.pkg", 2);
        used(AppHost.app().getPackageName(), 1);
        MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.btnLaunchMusic).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickLauncherActivity.class.getName(), open.getComponent().getClassName());

        QuickLauncherActivity quick = Robolectric.buildActivity(QuickLauncherActivity.class, open).setup().get();
        GridView saved = quick.findViewById(R.id.gridview_applauncher);
        GridView recent = quick.findViewById(R.id.gridview_applauncher_recent);
        // The recent list may fill after setup, so the main looper is idled until the adapter has
        // items before counting.
        AppHost.idleUntil(() -> recent.getAdapter().getCount() > 0);
        assertEquals(2, recent.getAdapter().getCount());
        // c.pkg, used 60 minutes ago, must come before b.pkg, whose newest use is 180 minutes ago;
        // b's two entries collapse into one item.
        assertEquals("c.pkg", pkg(recent, 0));
        assertEquals("b.pkg", pkg(recent, 1));
        assertEquals(1, saved.getAdapter().getCount());

        saved.performItemClick(null, 0, 0);
        assertEquals("a.pkg", shadowOf(quick).getNextStartedActivity().getComponent().getPackageName());
        recent.performItemClick(null, 1, 1);
        assertEquals("b.pkg", shadowOf(quick).getNextStartedActivity().getComponent().getPackageName());
        recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
        assertEquals("Package: c.pkg\nName: c.Main", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * run collects its result in a local list and changes the activity's shared recentApps list and
 * adapter only inside the runnable it posts, so those updates happen on the handler's thread.
 * Every run replaces the whole list, even with an empty one.
 */
package loader;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.dradatra.mycarlauncher.QuickLauncherActivity;

/**
 * Loads the launcher activities of the apps used during the last day, most recent first, off the
 * main thread, and hands them to the activity's recent list through the handler. The launcher
 * itself and packages without a launcher activity are left out.
 */
public final class RecentAppsLoader implements Runnable
{
    public final QuickLauncherActivity activity;
    /**
     * May be null; when set, it is hidden while the list is empty and shown otherwise.
     */
    public final GridView gridView;
    public final Handler handler;
    public final int mode;

    public RecentAppsLoader(QuickLauncherActivity activity, GridView gridView, Handler handler, int mode)
    {
        this.activity = activity;
        this.gridView = gridView;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        final ArrayList<ActivityInfo> recent = new ArrayList<>();
        // Without the usage stats service the list stays empty, which still clears the recent apps
        // and hides the grid.
        UsageStatsManager usageStatsManager = activity.getSystemService(UsageStatsManager.class);
        if (usageStatsManager != null)
        {
            long now = System.currentTimeMillis();
            // The window reaches back 24 × 60 × 60 × 1000 = 86,400,000 ms; its daily buckets can
            // name one package more than once.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    now - 24L * 60 * 60 * 1000, now);
            // Newest first, so the first bucket met for a package carries its latest use.
            stats.sort((lhs, rhs) -> Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed()));
            PackageManager packageManager = activity.getPackageManager();
            HashSet<String> seen = new HashSet<>();
            for (UsageStats usage : stats)
            {
                String packageName = usage.getPackageName();
                // HashSet.add returns false for a package already met, so each package is kept
                // once, at its most recent use.
                if (packageName.equals(activity.getPackageName()) || !seen.add(packageName))
                    continue;
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                // A package with no launch intent, or one resolving to no activity, gives null and
                // is skipped.
                ActivityInfo info = launchIntent == null ? null : launchIntent.resolveActivityInfo(packageManager, 0);
                if (info != null)
                    recent.add(info);
            }
        }
        handler.post(() -> {
            activity.recentApps.clear();
            activity.recentApps.addAll(recent);
            activity.recentAdapter.notifyDataSetChanged();
            if (gridView != null)
                gridView.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }
}

/*
 * Shows details of a long-pressed list entry in a long toast. Mode 0 shows the package name from
 * AppListActivity.apps. Any other mode shows the package and class name from
 * QuickLauncherActivity.recentApps.
 */
package app.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.dradatra.mycarlauncher.AppListActivity;
import ru.dradatra.mycarlauncher.QuickLauncherActivity;

public final class LauncherItemLongClickListener implements AdapterView.OnItemLongClickListener {
    /**
     * Selects the activity type the listener casts to: AppListActivity for 0,
     * QuickLauncherActivity otherwise.
     */
    public final int mode;
    public final Activity activity;

    public LauncherItemLongClickListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        switch (mode) {
            case 0:
                AppListActivity appListActivity = (AppListActivity) activity;
                // Returning true consumes the long press, so no click follows it.
                Toast.makeText(appListActivity.getApplicationContext(), ((ActivityInfo) appListActivity.apps.get(position)).packageName, Toast.LENGTH_LONG).show();
                return true;
            default:
                QuickLauncherActivity quickLauncherActivity = (QuickLauncherActivity) activity;
                ActivityInfo activityInfo = (ActivityInfo) quickLauncherActivity.recentApps.get(position);
                // Returning true here too consumes the long press.
                Toast.makeText(quickLauncherActivity.getApplicationContext(), "Package: " + activityInfo.packageName + "\nName: " + activityInfo.name, Toast.LENGTH_LONG).show();
                return true;
        }
    }
}

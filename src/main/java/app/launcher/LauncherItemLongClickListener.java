package app.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.dradatra.mycarlauncher.AppListActivity;
import ru.dradatra.mycarlauncher.QuickLauncherActivity;

/**
 * Mode 0 shows the package of an AppListActivity entry. Other modes expect a QuickLauncherActivity
 * and index its recentApps.
 */
public final class LauncherItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int mode;
    public final Activity activity;

    public LauncherItemLongClickListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        Activity activity2 = activity;
        switch (mode) {
            case 0:
                int i2 = AppListActivity.viewMode;
                AppListActivity appListActivity = (AppListActivity) activity2;
                // Duration 1 is Toast.LENGTH_LONG. Returning true consumes the long press, so no
                // click follows it.
                Toast.makeText(appListActivity.getApplicationContext(), ((ActivityInfo) appListActivity.apps.get(i)).packageName, 1).show();
                return true;
            default:
                QuickLauncherActivity quickLauncherActivity = (QuickLauncherActivity) activity2;
                ActivityInfo activityInfo = (ActivityInfo) quickLauncherActivity.recentApps.get(i);
                Toast.makeText(quickLauncherActivity.getApplicationContext(), "Package: " + activityInfo.packageName + "\nName: " + activityInfo.name, 1).show();
                return true;
        }
    }
}

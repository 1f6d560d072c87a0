/*
 * Launches the app behind a clicked list entry. Mode 0 reads AppListActivity.apps, and any other
 * mode reads MainActivity.appList; both build the intent with LauncherUtils.buildLaunchIntent. In
 * mode 0 a null intent does nothing, while in other modes it opens the quick-launch editor.
 */
package app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import ru.dradatra.mycarlauncher.AppListActivity;
import ru.dradatra.mycarlauncher.EditQuickLauncherActivity;
import ru.dradatra.mycarlauncher.MainActivity;

public final class LauncherItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the activity type the listener casts to: AppListActivity for 0, MainActivity
     * otherwise.
     */
    public final int mode;
    public final Activity activity;

    public LauncherItemClickListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (mode) {
            case 0:
                AppListActivity appListActivity = (AppListActivity) activity;
                // The position indexes the activity's apps list directly, so the adapter must show
                // that list in the same order.
                Intent buildLaunchIntent = LauncherUtils.buildLaunchIntent((ActivityInfo) appListActivity.apps.get(position));
                if (buildLaunchIntent != null) {
                    appListActivity.startActivity(buildLaunchIntent);
                    return;
                }
                return;
            default:
                MainActivity mainActivity = (MainActivity) activity;
                ActivityInfo activityInfo = (ActivityInfo) mainActivity.appList.get(position);
                Intent buildLaunchIntent2 = LauncherUtils.buildLaunchIntent(activityInfo);
                // An empty slot, or an entry that yields no launch intent, opens the quick-launch
                // editor once, so the slot can be reassigned; request code 1002 identifies its
                // result.
                if (buildLaunchIntent2 == null) {
                    mainActivity.startActivityForResult(new Intent(mainActivity, EditQuickLauncherActivity.class), 1002);
                    return;
                } else {
                    mainActivity.startActivity(buildLaunchIntent2);
                    return;
                }
        }
    }
}

/*
 * Starts the activity for a tapped list item. A kind of 0 reads from the activity's apps list, and
 * any other kind reads from its recentApps list. The click position must be a valid index into the
 * chosen list.
 */
package app.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import ru.dradatra.mycarlauncher.QuickLauncherActivity;

public final class QuickLauncherClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final QuickLauncherActivity activity;

    public QuickLauncherClickListener(QuickLauncherActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                                  View view,
                                  int position,
                                  long id) {
        Intent startIntent;
        // The kind fixed at construction picks the list, so every non-zero value behaves like the
        // recent-apps case.
        switch (kind) {
        case 0: {
            //Start activity from the first list
            startIntent = LauncherUtils.buildLaunchIntent(
                (ActivityInfo) activity.apps.get(position));
            // buildLaunchIntent returns null for a null entry or a missing class or package name,
            // so tapping an empty slot starts nothing.
            if (startIntent != null) {
                activity.startActivity(startIntent);
            }
            break;
        }
        default: {
            //Start activity from the second list
            startIntent = LauncherUtils.buildLaunchIntent(
                (ActivityInfo) activity.recentApps.get(position));
            if (startIntent != null) {
                activity.startActivity(startIntent);
            }
            break;
        }
        }
    }

}

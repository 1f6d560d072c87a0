package app.launcher;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Locale;

import ru.dradatra.mycarlauncher.EditQuickLauncherActivity;

/**
 * Mode 0 handles the slot list and picks the slot to edit. Other modes handle the app list and put
 * the clicked app into that slot.
 */
public final class QuickLauncherSlotClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final EditQuickLauncherActivity activity;

    public QuickLauncherSlotClickListener(EditQuickLauncherActivity editQuickLauncherActivity, int i) {
        this.mode = i;
        this.activity = editQuickLauncherActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        String string;
        switch (this.mode) {
            case 0:
                EditQuickLauncherActivity editQuickLauncherActivity = this.activity;
                // The position is stored even when out of range. Slots 0–7 show a 1-based number
                // (position 2 shows 3); any other position shows the generic prompt.
                editQuickLauncherActivity.selectedSlot = position;
                if (position >= 0 && position < 8) {
                    string = String.format(Locale.getDefault(), editQuickLauncherActivity.getResources().getString(2131624117), Integer.valueOf(editQuickLauncherActivity.selectedSlot + 1));
                } else {
                    string = editQuickLauncherActivity.getResources().getString(2131624116);
                }
                ((TextView) editQuickLauncherActivity.findViewById(2131230940)).setText(string);
                return;
            default:
                EditQuickLauncherActivity editQuickLauncherActivity2 = this.activity;
                int i = editQuickLauncherActivity2.selectedSlot;
                // A negative selectedSlot means no slot has been chosen, so clicking an app
                // changes nothing.
                if (i >= 0) {
                    editQuickLauncherActivity2.quickLaunchList.set(i, (ActivityInfo) editQuickLauncherActivity2.appList.get(position));
                    // Without this notify, the slot list keeps showing the old entry.
                    editQuickLauncherActivity2.quickAdapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}

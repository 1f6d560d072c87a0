/*
 * Assigns apps to quick-launch slots in EditQuickLauncherActivity in two steps. The mode 0 list
 * picks a slot, stores it in selectedSlot and shows it in the label. Any other mode puts the
 * clicked app into that slot of quickLaunchList and refreshes quickAdapter.
 */
package app.launcher;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Locale;

import ru.dradatra.mycarlauncher.EditQuickLauncherActivity;
import ru.dradatra.mycarlauncher.R;

public final class QuickLauncherSlotClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final EditQuickLauncherActivity activity;

    public QuickLauncherSlotClickListener(EditQuickLauncherActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String string;
        switch (this.mode) {
            case 0:
                activity.selectedSlot = position;
                // Slots 0 to 7 are shown 1-based; example: position 2 shows slot 3. Any other
                // position shows the generic prompt but is still stored in selectedSlot.
                if (position >= 0 && position < 8) {
                    string = String.format(Locale.getDefault(), activity.getResources().getString(R.string.select_slot_number), activity.selectedSlot + 1);
                } else {
                    string = activity.getResources().getString(R.string.select_slot);
                }
                ((TextView) activity.findViewById(R.id.tvSelect)).setText(string);
                return;
            default:
                int slot = activity.selectedSlot;
                // A negative slot means none has been chosen, so the click is ignored.
                if (slot >= 0) {
                    activity.quickLaunchList.set(slot, (ActivityInfo) activity.appList.get(position));
                    activity.quickAdapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}

/*
 * Passes each change of the active media sessions list straight to the activity's
 * findMusicController, which chooses the controller from that list.
 */
package app.launcher;

import android.media.session.MediaSessionManager;

import java.util.List;

import ru.dradatra.mycarlauncher.MainActivity;

public final class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final MainActivity activity;

    public ActiveSessionsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActiveSessionsChanged(List list) {
        this.activity.findMusicController(list);
    }
}

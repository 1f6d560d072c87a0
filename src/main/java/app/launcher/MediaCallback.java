/*
 * Forwards media controller callbacks into MainActivity. A metadata change is stored and the track
 * views are redrawn. A playback change stores the state and its position, then redraws the track
 * and progress views.
 */
package app.launcher;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import ru.dradatra.mycarlauncher.MainActivity;

public final class MediaCallback extends MediaController.Callback {
    public final MainActivity activity;

    public MediaCallback(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata mediaMetadata) {
        super.onMetadataChanged(mediaMetadata);
        MainActivity mainActivity = this.activity;
        mainActivity.updateMetadata(mediaMetadata);
        mainActivity.updateTrackViews();
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState playbackState) {
        MainActivity mainActivity = this.activity;
        mainActivity.playbackState = playbackState;
        // A null playback state sets the position to 0 and is still passed on, so the views redraw
        // from it.
        mainActivity.playbackPosition = playbackState == null ? 0L : playbackState.getPosition();
        mainActivity.updatePlaybackState(mainActivity.playbackState);
        mainActivity.updateTrackViews();
        mainActivity.updateProgressViews();
    }
}

/*
 * Tests how posted notifications reach the main screen through NotificationListener. Notifications
 * from the navigator package become the navigation line, and removing them clears it. A
 * notification from the player package makes the music widget re-read the player's session. Each
 * post is followed by AppHost.idle() so the screen's receiver runs before the views are read.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    /**
     * Builds a notification with the given title and text on channel "c", wrapped for package pkg
     * with id 1 and the current user.
     */
    static StatusBarNotification post(String pkg, String title, String text)
    {
        Notification n = new Notification.Builder(AppHost.app(), "c").setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    static String line(MainActivity main)
    {
        return ((TextView) main.findViewById(R.id.statusbar_notification)).getText().toString();
    }

    @Test
    public void theNavigatorsNotificationsBecomeTheNavigationLine()
    {
        MainActivity main = AppHost.startMain().get();
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        StatusBarNotification turn = post("ru.yandex.yandexnavi", "Turn right", "in 300 m");
        listener.onNotificationPosted(turn);
        AppHost.idle();
        // The line joins title and text with ": ".
        assertEquals("Turn right: in 300 m", line(main));

        listener.onNotificationPosted(post("org.other", "Other", "text"));
        AppHost.idle();
        // A notification from another package leaves the navigation line as it was.
        assertEquals("Turn right: in 300 m", line(main));

        listener.onNotificationRemoved(turn);
        AppHost.idle();
        assertEquals("", line(main));
    }

    @Test
    public void thePlayersNotificationRefreshesTheMusicWidget() throws Exception
    {
        AppHost.install(MusicTest.PLAYER, "Main", "My Music");
        MainActivity main = AppHost.startMain().get();
        // The session helper from MusicTest is reused to build a playing controller for the player
        // package.
        MediaController player = new MusicTest().session(MusicTest.PLAYER, "Song", 185400, PlaybackState.STATE_PLAYING);
        shadowOf(main.getSystemService(MediaSessionManager.class)).addController(player);
        // Metadata is changed on the controller without firing its callback, so only the
        // notification can make the screen pick up "Next song".
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Next song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());

        Robolectric.buildService(NotificationListener.class).create().get()
                .onNotificationPosted(post(MusicTest.PLAYER, "Next song", "Band"));
        AppHost.idle();
        assertEquals("Next song", MusicTest.text(main, R.id.trackArtist));
    }
}

/*
 * Tests the music bar against media sessions that the Robolectric session manager hands out. A
 * test helper builds a MediaController over a proxy binder, so media keys sent to the player are
 * recorded in keys. The tests cover the title, artist, progress and icon, the metadata local
 * broadcast, and session changes. They also cover the fallback that launches the player with a
 * command extra when no session exists.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import broadcast.LocalBroadcast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
    static final String PLAYER = "ru.dradatra.mymusic";
    /**
     * Filled by the proxy binder in the order the key events arrive; it is per test instance.
     */
    final List<Integer> keys = new ArrayList<>();

    /** A player's media session as the system hands it out; its binder takes the media keys for the player. */
    MediaController session(String pkg, String title, long duration, int state) throws Exception
    {
        // The proxy stands in for the session binder. Only the media button call records data, and
        // identity hashCode and equals let the controller and its token be compared. All other
        // calls return null.
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISessionController.class}, (p, m, a) -> switch (m.getName())
                {
                    // The key event is the second argument of sendMediaButton; its key code is
                    // recorded.
                    case "sendMediaButton" -> keys.add(((KeyEvent) a[1]).getKeyCode());
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    default -> null;
                });
        // The package context gives the controller the package name the screen uses to pick the
        // player's session.
        MediaController c = new MediaController(AppHost.app().createPackageContext(pkg, 0), new MediaSession.Token(1, binder));
        shadowOf(c).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, duration).build());
        // The position is 92700 ms at speed 1, which with a 185400 ms duration is exactly half the
        // track.
        shadowOf(c).setPlaybackState(new PlaybackState.Builder().setState(state, 92700, 1f).build());
        return c;
    }

    static String text(MainActivity main, int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int icon(MainActivity main)
    {
        // The play/pause icon is identified by the drawable resource it was created from.
        return shadowOf(((ImageButton) main.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followsThePlayersSessionAndSendsItMediaKeys() throws Exception
    {
        AppHost.install(PLAYER, PLAYER + ".Main", "My Music");
        List<Intent> sent = new ArrayList<>();
        // Collects every METADATA broadcast the screen sends, so the newest one can be checked.
        LocalBroadcast.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                sent.add(intent);
            }
        }, new IntentFilter("ru.dradatra.mycarlauncher.METADATA"));
        MainActivity main = AppHost.startMain().get();

        MediaController player = session(PLAYER, "Song", 185400, PlaybackState.STATE_PLAYING);
        shadowOf(main.getSystemService(MediaSessionManager.class)).addController(player);
        AppHost.idle();
        assertEquals("Song", text(main, R.id.trackArtist));
        assertEquals("Band", text(main, R.id.trackArtistLabel));
        // 92700 ms shows as 1:32, with seconds truncated; 185400 ms is 3:05; and the ratio 0.5
        // gives 50%.
        assertEquals("[1:32]", text(main, R.id.progressBig));
        assertEquals("1:32 / 3:05 (50%)", text(main, R.id.progressSummary1));
        // A playing session shows the pause icon.
        assertEquals(R.drawable.music_player_pause, icon(main));
        Intent last = sent.get(sent.size() - 1);
        assertEquals("Song", last.getStringExtra("title"));
        assertEquals("Band", last.getStringExtra("artist"));

        // Tapping the bar opens the player panel, whose buttons are then clicked.
        main.findViewById(R.id.musicBar).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.musicBarPlayer).getVisibility());
        main.findViewById(R.id.btnPrev).performClick();
        main.findViewById(R.id.btnPlayPause).performClick();
        main.findViewById(R.id.btnNext).performClick();
        // Each button sends exactly one key through the session, in click order.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        shadowOf(player).executeOnPlaybackStateChanged(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 120000, 0f).build());
        AppHost.idle();
        assertEquals("[2:00]", text(main, R.id.progressBig));
        assertEquals("Paused", text(main, R.id.progressSummary));
        assertEquals(R.drawable.music_player_play, icon(main));
    }

    @Test
    public void withoutASessionTheButtonsLaunchThePlayerWithACommand()
    {
        MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.btnPlayPause).performClick();
        // With no player installed and no session, a tap only shows the toast.
        assertEquals("No player application available", ShadowToast.getTextOfLatestToast());

        AppHost.install(PLAYER, PLAYER + ".Main", "My Music");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        int[] buttons = {R.id.btnPrev, R.id.btnPlayPause, R.id.btnNext};
        String[] commands = {"playPrevious", "playCurrent", "playNext"};
        for (int i = 0; i < 3; i++)
        {
            main.findViewById(buttons[i]).performClick();
            Intent launch = shadowOf(main).getNextStartedActivity();
            assertEquals(PLAYER, launch.getComponent().getPackageName());
            assertEquals(commands[i], launch.getStringExtra("command"));
        }
        // Three clicks give three launches and nothing more.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onlyThePlayersSessionIsFollowedAndItsEndClearsTheTrack() throws Exception
    {
        // The player is installed under the ".debug" suffix, which still counts as the player.
        // "org.other" does not.
        AppHost.install(PLAYER + ".debug", "Main", "My Music debug");
        AppHost.install("org.other", "org.other.Main", "Other");
        ActivityController<MainActivity> screen = AppHost.startMain();
        MainActivity main = screen.get();
        MediaSessionManager sessions = main.getSystemService(MediaSessionManager.class);

        MediaController other = session("org.other", "Other song", 0, PlaybackState.STATE_PLAYING);
        shadowOf(sessions).addController(other);
        // A session from another package is ignored, so the placeholder title stays.
        assertEquals("No title", text(main, R.id.trackArtist));

        MediaController player = session(PLAYER + ".debug", "Song", 185400, PlaybackState.STATE_PLAYING);
        shadowOf(sessions).addController(player);
        assertEquals("Song", text(main, R.id.trackArtist));
        screen.pause().resume();
        // The pause and resume cycle must leave a single callback on the followed session, not one
        // per resume.
        assertEquals(1, shadowOf(player).getCallbacks().size());

        // The listener is called directly with a list that no longer holds the player. The screen
        // then drops the track and unregisters its callback.
        main.sessionsListener.onActiveSessionsChanged(Arrays.asList(other)); // the player's session ends
        assertEquals("No title", text(main, R.id.trackArtist));
        assertEquals(0, shadowOf(player).getCallbacks().size());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.btnPlayPause).performClick();
        // Without a session, play/pause falls back to launching the installed ".debug" player.
        assertEquals(PLAYER + ".debug", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // The player is followed again, so that clearing all controllers next has a session to
        // drop.
        shadowOf(sessions).addController(player);

        shadowOf(sessions).clearControllers();
        assertEquals("No title", text(main, R.id.trackArtist));
        assertEquals("No artist", text(main, R.id.trackArtistLabel));
        assertEquals("", text(main, R.id.progressBig));
        // With no sessions at all, every music field shows its placeholder.
        assertEquals("No player", text(main, R.id.progressSummary1));

        screen.destroy();
        // After destroy, the screen no longer reacts to new sessions, so no callback is
        // registered.
        shadowOf(sessions).addController(player);
        assertEquals(0, shadowOf(player).getCallbacks().size());
    }
}

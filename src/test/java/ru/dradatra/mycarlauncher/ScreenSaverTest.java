/*
 * Covers the screen saver: when the main screen opens it, what it shows, and how it formats the
 * battery line. A media session, a Bluetooth adapter, the weather helper, sticky battery intents
 * and local broadcasts feed the saver. Each assertion reads one of its text views after the main
 * looper has been idled. Helpers read and clear the queue of activities the main screen started,
 * so each check sees only the start caused by the step just taken.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dradatra.mycarlauncher.WeatherActivityTest.battery;
import static ru.dradatra.mycarlauncher.WeatherMainTest.text;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import broadcast.LocalBroadcast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest
{
    private static final String SAVER = ScreenSaverActivity.class.getName();

    @After
    public void stopServer()
    {
        AppHost.stopWeather();
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing is queued,
     * which lets the idle check assert that no start happened.
     */
    private static String next(ShadowActivity main)
    {
        Intent intent = main.getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static PlaybackState state(int state)
    {
        // Position 0 and speed 1 are fixed; only the state code matters to these tests.
        return new PlaybackState.Builder().setState(state, 0, 1f).build();
    }

    private static void drain(ShadowActivity main)
    {
        // getNextStartedActivity removes each entry it returns, so the loop ends once the queue is
        // empty.
        while (main.getNextStartedActivity() != null)
            ;
    }

    @Test
    public void saverOpensAtStartFromTheDateViewsAndAfterFiveIdleMinutes()
    {
        MainActivity main = AppHost.startMain().get();
        ShadowActivity shadow = shadowOf(main);
        // The saver must open by itself as soon as the main screen starts.
        assertEquals(SAVER, next(shadow));
        for (int id : new int[] {R.id.statusbar_date, R.id.currentDate})
        {
            drain(shadow);
            main.findViewById(id).performClick();
            assertEquals(SAVER, next(shadow));
        }
        drain(shadow);
        // Five idle minutes are 300 seconds: at 299 nothing may start, and the one further second
        // must bring up the saver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertNull(next(shadow));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SAVER, next(shadow));
    }

    @Test
    public void saverShowsDateClockRideTrackBatteryWeatherBluetoothAndNavigationAndClosesOnClick() throws Exception
    {
        Application app = AppHost.app();
        MediaController player = new MediaSession(app, "player").getController();
        shadowOf(player).setPackageName("ru.dradatra.mymusic");
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Yellow")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Coldplay").build());
        shadowOf(player).setPlaybackState(state(PlaybackState.STATE_PLAYING));
        // Registers a playing session with a title and an artist so the saver finds it among the
        // active controllers.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        AppHost.startWeather();

        MainActivity main = AppHost.startMain().get();
        WeatherMainTest.moscow();
        WeatherMainTest.await(() -> !text(main, R.id.outdoorConditionAir).isEmpty());
        // Sent sticky, so the saver created later still receives this 90-of-100 charging state
        // when it registers.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 90, 100));
        AppHost.idle();
        // Clears the saver started at launch, so the next started intent is the one from the date
        // click.
        drain(shadowOf(main));
        main.findViewById(R.id.statusbar_date).performClick();
        ScreenSaverActivity saver = Robolectric.buildActivity(ScreenSaverActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date()),
                text(saver, R.id.date));
        assertTrue(saver.findViewById(R.id.time) instanceof TextClock);
        assertEquals("0 km/h", text(saver, R.id.headline));
        assertEquals("Yellow", text(saver, R.id.trackTitle));
        // While playing, the artist line ends with a play mark and the combined line has no
        // suffix; after the pause below, the mark goes and the combined line gains [paused].
        assertEquals("Coldplay \u25B6", text(saver, R.id.trackArtist));
        assertEquals("Yellow - Coldplay", text(saver, R.id.track_pretty));     // playing
        shadowOf(player).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        AppHost.idle();
        assertEquals("Yellow - Coldplay [paused]", text(saver, R.id.track_pretty));
        assertEquals("Coldplay", text(saver, R.id.trackArtist));
        assertTrue(text(saver, R.id.weatherInfo), text(saver, R.id.weatherInfo).startsWith("Москва, "));
        assertEquals("Пасмурно, visibility 10 km", text(saver, R.id.weatherData));
        assertEquals("760 mmHg, 78%, wind 3 m/s SW", text(saver, R.id.weatherData2));
        assertEquals("Bluetooth audio connected", text(saver, R.id.bt_state));
        assertEquals("90% charging", text(saver, R.id.status_info));
        assertEquals("90%", text(saver, R.id.satellite_info));

        WeatherMainTest.fix(55.7558, 37.6173, 10f);
        Bundle extras = new Bundle();
        extras.putCharSequence("android.title", "Turn right");
        extras.putCharSequence("android.text", "300 m");
        // The notification extras use the platform's title and text keys, and the saver must join
        // them as title, colon, text.
        LocalBroadcast.getInstance(app).sendBroadcast(new Intent("ru.dradatra.mycarlauncher.NOTIFICATION_POSTED")
                .putExtra("packageName", "ru.yandex.yandexnavi").putExtra("notification", extras));
        AppHost.idle();
        assertEquals("36 km/h", text(saver, R.id.headline));
        assertEquals("0:00:00, 0.00 km", text(saver, R.id.info_sub));
        assertEquals("Turn right: 300 m", text(saver, R.id.text_notification));
        // With only a title, the combined track line must show the title alone, without the dash
        // separator.
        LocalBroadcast.getInstance(app).sendBroadcast(new Intent("ru.dradatra.mycarlauncher.METADATA")
                .putExtra("title", "Intro"));      // a track without an artist
        AppHost.idle();
        assertEquals("Intro", text(saver, R.id.track_pretty));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        // This broadcast carries no state extra, yet the saver must still show the adapter's new
        // off state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        AppHost.idle();
        assertEquals("Bluetooth off", text(saver, R.id.bt_state));

        ((ViewGroup) saver.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // A click on the root of the content view must finish the saver.
        assertTrue(saver.isFinishing());
    }

    @Test
    public void batteryFormatterGivesTextShortTextAndGreenOnlyWhileChargingOrFull()
    {
        ScreenSaverActivity saver = Robolectric.buildActivity(ScreenSaverActivity.class).setup().get();
        int green = saver.getColor(R.color.green);
        int plain = saver.getColor(R.color.default_text);
        // Each row holds status, level, scale, long text, short text and colour. Percent is level
        // × 100 / scale, so 30 of 60 gives 50%. A zero scale with unknown status must still give
        // 0% and read as discharging, and only charging and full are green.
        Object[][] states = {
                {BatteryManager.BATTERY_STATUS_CHARGING, 50, 100, "50% charging", "50%", green},
                {BatteryManager.BATTERY_STATUS_FULL, 100, 100, "100% full", "100%", green},
                {BatteryManager.BATTERY_STATUS_DISCHARGING, 30, 60, "50% discharging", "50%", plain},
                {BatteryManager.BATTERY_STATUS_NOT_CHARGING, 7, 100, "7% not charging", "7%", plain},
                {BatteryManager.BATTERY_STATUS_UNKNOWN, 0, 0, "0% discharging", "0%", plain}};
        for (Object[] state : states)
        {
            // Sent plain rather than sticky, since the saver is already registered and each
            // broadcast replaces the state shown.
            AppHost.app().sendBroadcast(battery((int) state[0], (int) state[1], (int) state[2]));
            AppHost.idle();
            TextView line = saver.findViewById(R.id.status_info);
            assertEquals(state[3], line.getText().toString());
            assertEquals(state[4], text(saver, R.id.satellite_info));
            // Both battery lines must take the same colour.
            assertEquals(state[5], line.getCurrentTextColor());
            assertEquals(state[5], ((TextView) saver.findViewById(R.id.satellite_info)).getCurrentTextColor());
        }
    }
}

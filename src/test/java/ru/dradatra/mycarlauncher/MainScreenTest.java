/*
 * Drives the main launcher screen through the system inputs it shows, checking the rendered text
 * and colours. Helpers feed a sticky battery broadcast, set the Robolectric Bluetooth shadow, and
 * send ride figures as a GNSS message on the local broadcaster. Each input is followed by
 * AppHost.idle(), so the queued receivers run before the views are read. The tests cover the date
 * lines, battery, Bluetooth line, ride figures, the no-fix fallbacks and the fullscreen preference
 * read on resume.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.launcher.RideStats;
import broadcast.LocalBroadcast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    static TextView view(Activity activity, int id)
    {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id)
    {
        return view(activity, id).getText().toString();
    }

    /** Asserts a view's text and colour (a colour resource). */
    static void shows(Activity activity, int id, String text, int color)
    {
        assertEquals(text, text(activity, id));
        assertEquals(activity.getColor(color), view(activity, id).getCurrentTextColor());
    }

    static void battery(int level, int scale, int status)
    {
        // The broadcast is sticky, so a screen started afterwards can still read the last battery
        // state at start, and a running screen gets it as a normal delivery.
        AppHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        AppHost.idle();
    }

    static ShadowBluetoothAdapter bluetooth()
    {
        // Bluetooth state is set on the shadow of the default adapter, which is the one the screen
        // queries.
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    /** A GNSS message without a position, which keeps the weather fetch (job 6) out. */
    static void gnss(RideStats stats)
    {
        // The ride figures travel as a Bundle from RideStats.toBundle() under the "gnss" extra of
        // the app's GNSS action.
        LocalBroadcast.getInstance(AppHost.app()).sendBroadcast(
                new Intent("ru.dradatra.mycarlauncher.GNSS_MESSAGE").putExtra("gnss", stats.toBundle()));
        AppHost.idle();
    }

    @Test
    public void mainScreenShowsTheDateBatteryBluetoothAndRideFigures()
    {
        // The adapter and A2DP state are set before the screen starts, so its first Bluetooth line
        // already reads "audio connected".
        bluetooth().setState(BluetoothAdapter.STATE_ON);
        bluetooth().setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        MainActivity main = AppHost.startMain().get();
        battery(80, 100, BatteryManager.BATTERY_STATUS_CHARGING);

        Date now = new Date();
        // The expected dates are built with Locale.US from the same instant, so the test holds
        // only if the day does not change between here and the screen's own formatting.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(now);
        assertEquals(date, text(main, R.id.statusbar_date));
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now), text(main, R.id.currentDay));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(now) + ", " + date, text(main, R.id.currentDate));
        // 80 of a scale of 100 while charging gives "80%" plus the charging word, in green.
        shows(main, R.id.extendedDate, "80% charging", R.color.green);
        shows(main, R.id.shortDate, "80%", R.color.green);
        shows(main, R.id.btConnectionStatusInMainWindow, "Bluetooth audio connected", R.color.green);
        assertEquals("-- km/h", text(main, R.id.status_speed_current));

        RideStats stats = new RideStats();
        stats.speed = 10;
        stats.timeAbs = 1_700_000_000_000.0;
        stats.accuracy = 4;
        stats.counter = 7;
        stats.step = 2.5;
        stats.passed = 12500;
        stats.time = 5400000;
        stats.rideCounter = 3;
        stats.longPassed = 123456;
        stats.longTime = 90061000;
        gnss(stats);
        // A speed of 10 m/s shown in km/h is 10 × 3.6 = 36.
        assertEquals("36 km/h", text(main, R.id.status_speed_current));
        // 90061000 ms is 25 h 1 min 1 s, and hours are not wrapped at 24. 123456 m shows as "123
        // km", with the fraction dropped.
        assertEquals("25:01:01 / 123 km", text(main, R.id.status_odometer_allTime));
        // 5400000 ms is 1 h 30 min, and 12500 m is 12.5 km; the ride line keeps one decimal.
        assertEquals("1:30:00 / 12.5 km", text(main, R.id.status_speed_subsum));
        assertEquals("±4 m", text(main, R.id.speedLabelAccuracy));
        assertEquals("Fixes: 7", text(main, R.id.status_cycle));
        assertEquals("Step: 2.5 m", text(main, R.id.status_step));
    }

    @Test
    public void batteryStateTheSystemAlreadyHoldsShowsAtStart()
    {
        battery(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        MainActivity main = AppHost.startMain().get();
        // Only the sticky broadcast sent before start sets this line, so it proves the screen
        // reads the held battery state on creation. 40% discharging is red.
        shows(main, R.id.shortDate, "40%", R.color.colorRed);
    }

    @Test
    public void bluetoothLineFollowsAdapterAndProfilesAndNeedsThePermission()
    {
        MainActivity main = AppHost.startMain().get();
        int id = R.id.btConnectionStatusInMainWindow;
        // Each state change is announced with its broadcast and then idled, because the line only
        // updates when a receiver runs.
        bluetooth().setState(BluetoothAdapter.STATE_OFF);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        AppHost.idle();
        shows(main, id, "Bluetooth off", R.color.colorRed);

        bluetooth().setState(BluetoothAdapter.STATE_ON);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        AppHost.idle();
        shows(main, id, "Bluetooth on, not connected", R.color.colorRed);

        // A headset alone counts as connected (green). Adding A2DP on top gives the combined
        // wording.
        bluetooth().setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        AppHost.idle();
        shows(main, id, "Bluetooth headset connected", R.color.green);

        bluetooth().setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        AppHost.idle();
        shows(main, id, "Bluetooth audio and headset connected", R.color.green);

        // With BLUETOOTH_CONNECT denied, the next update shows the permission line in red instead
        // of any profile state.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        AppHost.idle();
        shows(main, id, "Bluetooth status needs permission", R.color.colorRed);
    }

    @Test
    public void withoutSpeedFixTimeOrRideTheFiguresSayNoGpsAndNoRide()
    {
        MainActivity main = AppHost.startMain().get();
        RideStats stats = new RideStats();
        stats.speed = 5;             // a speed without the time of a fix
        gnss(stats);
        // Without a fix time the speed is not trusted, so both the speed and accuracy fields fall
        // back.
        assertEquals("-- km/h", text(main, R.id.status_speed_current));
        assertEquals("No GPS", text(main, R.id.speedLabelAccuracy));
        stats.speed = -1;            // a fix time without a speed
        stats.timeAbs = 1000;
        stats.passed = 500;          // distance outside a ride
        gnss(stats);
        assertEquals("-- km/h", text(main, R.id.status_speed_current));
        assertEquals("No GPS", text(main, R.id.speedLabelAccuracy));
        // A distance of 500 m with no ride counter set still shows "No ride".
        assertEquals("No ride", text(main, R.id.status_speed_subsum));
    }

    @Test
    public void fullscreenPreferenceSetsTheWindowFlagAndShowsTheBatteryLine()
    {
        ActivityController<MainActivity> controller = AppHost.startMain();
        MainActivity main = controller.get();
        // With no preference saved, the window is not fullscreen and the battery line under the
        // date is hidden.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.GONE, view(main, R.id.extendedDate).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("fullscreen", true).commit();
        // The preference is only read on resume, so the pause and resume cycle is what applies it.
        controller.pause().resume();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, view(main, R.id.extendedDate).getVisibility());
    }
}

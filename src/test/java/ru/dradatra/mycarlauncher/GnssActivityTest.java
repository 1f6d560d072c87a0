/*
 * Checks GNSSActivity once opened from a main screen fed by GNSSService, and once alone with a
 * hand-made RideStats bundle. The first test drives the ride through GnssServiceTest's listen and
 * go, so its expected texts depend on their start position, step and clock; the second pushes a
 * GNSS_MESSAGE broadcast directly.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static ru.dradatra.mycarlauncher.MainScreenTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import app.launcher.RideStats;
import broadcast.LocalBroadcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class GnssActivityTest
{
    /** Lets the main screen's weather fetch finish inside the test. */
    static void awaitWeather(MainActivity main) throws InterruptedException
    {
        // Waits at most 200 rounds of 25 ms for the first counted weather result.
        AppHost.idleUntil(() -> main.weatherData.counterWeather > 0);
    }

    @After
    public void after()
    {
        // Runs after each test; stopWeather does nothing when no server was started.
        AppHost.stopWeather();
    }

    /** Clicks a main-screen view and starts the activity it asked for, as the system would. */
    static GNSSActivity open(MainActivity main, int id)
    {
        main.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Each of the three views must ask for GNSSActivity with request code 1001.
        assertEquals(1001, started.requestCode);
        assertEquals(GNSSActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GNSSActivity.class, started.intent).setup().get();
    }

    @Test
    public void speedViewOpensTheGpsScreenWhichShowsTheRideLiveAndOpensLocationSettings() throws Exception
    {
        AppHost.startWeather();
        MainActivity main = AppHost.startMain().get();
        GnssServiceTest.listen();
        GnssServiceTest.go(20, GnssServiceTest.FAST, 5);
        awaitWeather(main);

        // The first two screens are only checked for their intent; the third is read.
        open(main, R.id.status_odometer_allTime);
        open(main, R.id.status_speed_subsum);
        GNSSActivity gnss = open(main, R.id.status_speed_current);
        // Twenty fixes from 55.75 by 1.2e-5 reach 55.75024, but the median of the last five is 18
        // steps up, 55.750216.
        assertEquals("N 55.750216°", text(gnss, R.id.tvLatitude));
        assertEquals("E 37.600000°", text(gnss, R.id.tvLongitude));
        assertEquals("0.0 m/s", text(gnss, R.id.tvSpeed));
        assertEquals("5.0 m", text(gnss, R.id.tvAccuracy));
        assertEquals("1.34 m", text(gnss, R.id.tvStep));
        // Reads 16 after twenty fixes and 17 after twenty-one.
        assertEquals("16", text(gnss, R.id.tvSatellites));
        // The twentieth fix's time, 20 s after the clock set by listen.
        assertEquals("2023-11-14 22:13:40", text(gnss, R.id.tvDateTime));
        assertEquals("0.02 km in 0.0 h", text(gnss, R.id.tvPassed));

        // The open screen follows new fixes: a twenty-first moves the latitude one step and the
        // accuracy to 7 m.
        GnssServiceTest.go(1, GnssServiceTest.FAST, 7);
        assertEquals("N 55.750228°", text(gnss, R.id.tvLatitude));
        assertEquals("7.0 m", text(gnss, R.id.tvAccuracy));
        assertEquals("17", text(gnss, R.id.tvSatellites));

        gnss.findViewById(R.id.ibLocation).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gnss).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAFixValuesAreUnavailableAndALastKnownPositionIsRed()
    {
        // A fresh RideStats bundle holds no fix, so both values read unavailable.
        Intent intent = new Intent(AppHost.app(), GNSSActivity.class).putExtra("gnss", new RideStats().toBundle());
        GNSSActivity gnss = Robolectric.buildActivity(GNSSActivity.class, intent).setup().get();
        assertEquals("unavailable", text(gnss, R.id.tvGPS));
        assertEquals("unavailable", text(gnss, R.id.tvSpeed));

        RideStats stats = new RideStats();
        stats.latitude = -33.8688;
        stats.longitude = -74.006;      // a last known position: no fix time
        // 1,234,567 m shows rounded as 1235 km, and 36,000,000 ms as 10 h.
        stats.longPassed = 1234567;
        stats.longTime = 36000000;
        LocalBroadcast.getInstance(AppHost.app()).sendBroadcast(
                new Intent("ru.dradatra.mycarlauncher.GNSS_MESSAGE").putExtra("gnss", stats.toBundle()));
        AppHost.idle();
        assertEquals("S 33.868800°, W 74.006000°", text(gnss, R.id.tvGPS));
        assertEquals(gnss.getColor(R.color.red), MainScreenTest.view(gnss, R.id.tvGPS).getCurrentTextColor());
        assertEquals("unavailable", text(gnss, R.id.tvSpeed));
        assertEquals("1235 km in 10 h", text(gnss, R.id.tvLongPassed));
    }
}

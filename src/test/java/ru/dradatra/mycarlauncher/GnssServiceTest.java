/*
 * Drives a GNSSService created without binding, feeding GPS fixes through AppHost and reading back
 * its GNSS_MESSAGE broadcasts, saved preferences and notification; two more tests check RideStats
 * formatting and its bundle round trip. The static fields are shared by the helpers: listen resets
 * them, and go advances lat and time from where the last call left them, so calls build one
 * continuous drive.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import app.launcher.RideStats;
import broadcast.LocalBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnssServiceTest
{
    /** Steps of the smoothed position: 0.9 m (standing) and 1.3 m (moving). */
    static final double SLOW = 0.8e-5, FAST = 1.2e-5;
    /**
     * The latest broadcast's bundle, null until one arrives; messages counts them.
     */
    static Bundle last;
    static int messages;
    static double lat;
    static long time;

    /** Catches the service's GNSS_MESSAGE broadcasts and restarts the drive at 55.75 N. */
    static void listen()
    {
        last = null;
        messages = 0;
        lat = 55.75;
        time = 1_700_000_000_000L;
        LocalBroadcast.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                last = intent.getBundleExtra("gnss");
                messages++;
            }
        }, new IntentFilter("ru.dradatra.mycarlauncher.GNSS_MESSAGE"));
    }

    static GNSSService start()
    {
        listen();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildService(GNSSService.class).create().get();
    }

    /** n fixes northwards, one a second. */
    static void go(int n, double step, float accuracy)
    {
        // Each fix lies one step north of the last and 1000 ms later, always at longitude 37.6.
        for (int i = 0; i < n; i++)
        {
            lat += step;
            time += 1000;
            AppHost.fix(lat, 37.6, accuracy, time);
        }
    }

    static SharedPreferences prefs()
    {
        // The preferences holding the long-run totals under longpassed and longtime.
        return AppHost.app().getSharedPreferences("ru.dradatra.mycarlauncher.preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void movingFixesMakeARideThatIsBroadcastNotifiedAndAddedToTheSavedLongRun()
    {
        // Seeds 12,345 m and 3,600,000 ms, one hour; commit writes them before the service is
        // created.
        prefs().edit().putFloat("longpassed", 12345f).putFloat("longtime", 3600000f).commit();
        GNSSService service = start();
        go(20, FAST, 5);

        // the ride starts at the 6th fix's time: the first step between smoothed positions
        assertEquals(14000, last.getDouble("time"), 0);
        double passed = last.getDouble("passed");
        assertTrue(passed > 20 && passed < 23);
        // Saved totals are the seeded ones plus this ride, so time becomes 3,600,000 + 14,000 =
        // 3,614,000 ms.
        assertEquals(12345 + passed, prefs().getFloat("longpassed", 0), 0.01);
        assertEquals(3614000f, prefs().getFloat("longtime", 0), 0);

        Notification n = shadowOf(service.getSystemService(NotificationManager.class))
                .getNotification(service.notificationId);
        assertEquals("Speed 0 km/h", n.extras.getString(Notification.EXTRA_TITLE));
        // Distance, ride time as h:mm:ss (14 s here) and a count of fixes.
        assertEquals("0.02 km, 0:00:14, 16 fixes", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void theFirstFourFixesAreRawThenTheMedianOfFiveHidesAnOutlier()
    {
        start();
        double[] lats = {55.1, 55.2, 56.9, 55.3, 55.4, 55.5};
        // Fifth: the sorted window 55.1, 55.2, 55.3, 55.4, 56.9 gives 55.3; sixth: 55.2, 55.3,
        // 55.4, 55.5, 56.9 gives 55.4, so the outlier 56.9 shows only while fixes are raw.
        double[] shown = {55.1, 55.2, 56.9, 55.3, 55.3, 55.4};
        for (int i = 0; i < lats.length; i++)
        {
            AppHost.fix(lats[i], 37.6, 5, 1000 * i);
            assertEquals(shown[i], last.getDouble("latitude"), 1e-9);
            assertEquals(37.6, last.getDouble("longitude"), 1e-9);
        }
    }

    @Test
    public void aRideStartsOnTheEleventhMovingFixInARowOfAccurateNonZeroFixes()
    {
        start();
        go(16, SLOW, 24);       // steps up to 1 m are standing still
        go(12, FAST, 24);       // ten moving fixes after the median's lag
        assertEquals(0, last.getDouble("passed"), 0);
        go(1, FAST, 25);        // accuracy of 25 m breaks the run
        go(10, FAST, 24);
        int count = messages;
        // Fixes with latitude 0 or longitude 0 are not broadcast and do not break the run; their
        // times fall between the run's last fix and the next.
        AppHost.fix(0, 37.6, 5, time + 300);
        AppHost.fix(lat, 0, 5, time + 600);
        assertEquals(count, messages);
        assertEquals(0, last.getDouble("passed"), 0);

        go(1, FAST, 24);        // the eleventh: the ride runs from the first of the run
        // From the run's first fix to the eleventh is 10 × 1000 ms.
        assertEquals(10000, last.getDouble("time"), 0);
        assertTrue(last.getDouble("passed") > 13);
    }

    @Test
    public void distancesAreShownInBandsOfTenHundredAndThousandKilometres()
    {
        Resources res = AppHost.app().getResources();
        RideStats stats = new RideStats();
        // Below 10 km two decimals, from 10 km one, from 100 km none; 5,400,000 ms is 1.5 h, shown
        // as 2 h once the distance reaches 1000 km.
        double[] metres = {9990, 10000, 100000, 1000000};
        String[] passed = {"9.99 km", "10.0 km", "100 km", "1000 km"};
        String[] withTime = {"9.99 km in 1.5 h", "10.0 km in 1.5 h", "100 km in 1.5 h", "1000 km in 2 h"};
        for (int i = 0; i < metres.length; i++)
        {
            stats.passed = metres[i];
            assertEquals(passed[i], stats.formatPassed(res));
            assertEquals(withTime[i], RideStats.formatPassedAndTime(res, metres[i], 5400000));
        }
    }

    @Test
    public void rideFiguresSurviveTheBundleOfAGnssMessage()
    {
        RideStats a = new RideStats();
        // Every field gets its own value, so a dropped or swapped key changes the bundle's text.
        a.speed = 1; a.step = 2; a.passed = 3; a.time = 4; a.longPassed = 5; a.longTime = 6; a.latitude = 7;
        a.longitude = 8; a.altitude = 9; a.accuracy = 10; a.timeAbs = 11; a.counter = 12; a.rideCounter = 13;
        a.lastKnown = true;
        RideStats b = new RideStats();
        b.fromBundle(a.toBundle());
        assertEquals(a.toBundle().toString(), b.toBundle().toString());
    }
}

/*
 * Checks the ride controls from two sides. One side is the GPS screen's pause, reset and long-run
 * reset buttons, as seen in the main screen's status texts. The other is the raw codes 10004,
 * 10005 and 10006 sent to the service, as seen in the bundle it last published. Calls to
 * GnssServiceTest.go advance the ride between steps, and the fields passed, time, longpassed and
 * longtime show what each control kept, zeroed or froze.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RideControlsTest
{
    @After
    public void after()
    {
        AppHost.stopWeather();
    }

    /**
     * Idling after the click lets the resulting message and status updates land before the next
     * assertion reads them.
     */
    static void click(GNSSActivity gnss, int id)
    {
        gnss.findViewById(id).performClick();
        AppHost.idle();
    }

    /** A code sent to the service over its Messenger, as MainActivity sends it. */
    static Bundle send(GNSSService service, int what) throws RemoteException
    {
        // A message with a null target carries only the code; idling lets the service handle it
        // and publish a fresh bundle, which is then read from GnssServiceTest.last.
        service.messenger.send(Message.obtain(null, what));
        AppHost.idle();
        return GnssServiceTest.last;
    }

    @Test
    public void gpsScreenButtonsPauseAndResetTheRideAndTheLongRunOnTheMainScreen() throws Exception
    {
        AppHost.startWeather();
        MainActivity main = AppHost.startMain().get();
        GnssServiceTest.listen();
        GnssServiceTest.go(20, GnssServiceTest.FAST, 5);
        GnssActivityTest.awaitWeather(main);
        GNSSActivity gnss = GnssActivityTest.open(main, R.id.status_speed_current);
        // No reset has happened yet, so the ride and the long run show the same text.
        String ride = "0:00:14 / 0.02 km";
        assertEquals(ride, MainScreenTest.text(main, R.id.status_odometer_allTime));

        click(gnss, R.id.ibPause);
        GnssServiceTest.go(1, GnssServiceTest.FAST, 5);       // the paused ride's time stands still
        assertEquals(ride, MainScreenTest.text(main, R.id.status_speed_subsum));
        assertEquals(ride, MainScreenTest.text(main, R.id.status_odometer_allTime));

        // Resetting the long run must zero only the all-time line; the ride line keeps its value.
        click(gnss, R.id.ibResetLongRun);
        assertEquals("0:00:00 / 0.00 km", MainScreenTest.text(main, R.id.status_odometer_allTime));
        assertEquals(ride, MainScreenTest.text(main, R.id.status_speed_subsum));

        click(gnss, R.id.ibReset);
        assertEquals("No ride", MainScreenTest.text(main, R.id.status_speed_subsum));
        assertEquals("0.00 km in 0.0 h", MainScreenTest.text(gnss, R.id.tvPassed));
    }

    @Test
    public void resetStartsTheRideOverPauseEndsItAndLongRunResetSavesZeroes() throws Exception
    {
        GNSSService service = GnssServiceTest.start();
        GnssServiceTest.go(20, GnssServiceTest.FAST, 5);
        double passed = GnssServiceTest.last.getDouble("passed");

        // Code 10004 must zero passed, time and rideCounter while leaving longpassed at the
        // distance driven so far.
        Bundle last = send(service, 10004);
        assertEquals(0, last.getDouble("passed"), 0);
        assertEquals(0, last.getDouble("time"), 0);
        assertEquals(0, last.getInt("rideCounter"));
        assertEquals(passed, last.getDouble("longpassed"), 0);
        GnssServiceTest.go(11, GnssServiceTest.FAST, 5);      // a new ride, the long time goes on
        assertEquals(10000, GnssServiceTest.last.getDouble("time"), 0);
        // 24000 ms is the new ride's 10000 ms plus 14000 ms carried over from before the reset.
        assertEquals(24000, GnssServiceTest.last.getDouble("longtime"), 0);

        passed = send(service, 10006).getDouble("passed");
        GnssServiceTest.go(1, GnssServiceTest.FAST, 5);       // the ride has ended: nothing added
        assertEquals(passed, GnssServiceTest.last.getDouble("passed"), 0);
        assertEquals(10000, GnssServiceTest.last.getDouble("time"), 0);
        GnssServiceTest.go(10, GnssServiceTest.FAST, 5);      // the next ride adds to the banked time
        // The ended ride added nothing, so longtime grows from 24000 by exactly this ride's 10000
        // to 34000.
        assertEquals(34000, GnssServiceTest.last.getDouble("longtime"), 0);

        // Code 10005 must zero the long-run fields both in the bundle and in saved preferences
        // while passed keeps growing. The -1 defaults below show that the keys were written, not
        // merely absent.
        last = send(service, 10005);
        assertEquals(0, last.getDouble("longpassed"), 0);
        assertEquals(0, last.getDouble("longtime"), 0);
        assertTrue(last.getDouble("passed") > passed);
        assertEquals(0f, GnssServiceTest.prefs().getFloat("longpassed", -1), 0);
        assertEquals(0f, GnssServiceTest.prefs().getFloat("longtime", -1), 0);
    }
}

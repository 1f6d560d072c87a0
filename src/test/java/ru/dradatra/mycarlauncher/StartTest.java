/*
 * Checks the start sequence and the permission flow of the main screen. The loader must hand over
 * to the main screen and finish. The main screen must bind the service, open the screen saver, and
 * ask for fine location, background location and Bluetooth connect one at a time. answer plays the
 * system's side of each request, and binding must wait for the location grant and end when the
 * screen is destroyed.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void loaderStartsMainWhichBindsTheServiceAndOpensTheScreenSaver()
    {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loader.isFinishing());

        MainActivity main = AppHost.startMain().get();
        assertNotNull(main.serviceMessenger);
        assertEquals(ScreenSaverActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user's answer to the open permission request, handed back by the system; null when none is open. */
    static String answer(MainActivity main, boolean grant)
    {
        // Skips started-for-result intents without permission names, so only a pending permission
        // request is answered; each call answers at most one.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; )
        {
            String[] asked = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked == null)
                continue;
            // The grant goes on the shadow application before the result is delivered, so later
            // permission checks also see it, not only the result array.
            if (grant)
                shadowOf(AppHost.app()).grantPermissions(asked);
            // One result entry for the first asked name, matching requests that ask for one
            // permission at a time.
            shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                            new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
            return asked[0];
        }
        return null;
    }

    @Test
    public void withoutPermissionsMainAsksEachInTurnAndBindsOnceLocationIsGranted()
    {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Without location permission nothing is bound yet.
        assertNull(main.serviceConnection);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(main, true));
        // The fine-location grant alone must create the connection and start GNSSService before
        // the other two permissions are asked.
        assertNotNull(main.serviceConnection);
        assertEquals(GNSSService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, answer(main, true));
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, answer(main, true));
        // After three answers no request may remain open.
        assertNull(answer(main, true));

        assertEquals(1, shadowOf(AppHost.app()).getBoundServiceConnections().size());
        screen.destroy();
        // Destroying the screen must release its single binding.
        assertEquals(0, shadowOf(AppHost.app()).getBoundServiceConnections().size());
    }

    @Test
    public void afterLocationWasRefusedTheOtherPermissionsAreStillAsked()
    {
        // Marks fine location as refused before, so the main screen must show a toast instead of
        // asking again and then move on to the next permission.
        shadowOf(AppHost.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Application needs GPS position", ShadowToast.getTextOfLatestToast());
        // Refusing background location must not stop the Bluetooth request.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, answer(main, false));
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, answer(main, true));
    }
}

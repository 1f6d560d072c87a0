package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void withoutPermissionsMainAsksAndBindsOnceLocationIsGranted()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(99, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(main.serviceConnection);

        main.onRequestPermissionsResult(99, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(main.serviceConnection);
        assertEquals(GNSSService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
    }
}

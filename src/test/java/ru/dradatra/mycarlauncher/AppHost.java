package ru.dradatra.mycarlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weather.WeatherServer;

/**
 * The parts of the device and the system that the tests set, as the device would.
 */
final class AppHost
{
    static GNSSService service;
    static WeatherServer weather;

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the user's permissions, lets the system create GNSSService and bind it, and starts MainActivity. */
    static ActivityController<MainActivity> startMain()
    {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        service = Robolectric.buildService(GNSSService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GNSSService.class),
                service.onBind(new Intent(app(), GNSSService.class)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Starts the weather stand-in and points the app at it. */
    static void startWeather() throws Exception
    {
        weather = WeatherServer.start(0);
        System.setProperty("weather.host", "localhost:" + weather.port());
    }

    /** Stops the weather stand-in; the app's next fetch fails. */
    static void stopWeather()
    {
        if (weather != null)
            weather.stop();
        weather = null;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /**
     * A GPS fix from the device; it carries the elapsed time, without which Robolectric drops
     * every fix after the first (the service asks for fixes 1 ms apart).
     */
    static void fix(double latitude, double longitude, float accuracy, long time)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** Installs another app with a launcher activity. */
    static ActivityInfo install(String packageName, String className, String label)
    {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, className));
        ActivityInfo activity = new ActivityInfo();
        activity.name = className;
        activity.packageName = packageName;
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = packageInfo.applicationInfo;
        packageInfo.activities = new ActivityInfo[] {activity};
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, className), filter);
        return activity;
    }
}

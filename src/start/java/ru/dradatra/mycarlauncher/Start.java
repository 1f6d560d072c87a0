/*
 * Runs as a JUnit test so that Robolectric can host the app. Everything the app reads from its
 * surroundings is in place before LoaderActivity starts: the weather server's address in a system
 * property, granted permissions, a sticky battery broadcast and the binder that bindService will
 * hand out for GNSSService. After the single fix the main looper is pumped until the weather fetch
 * ends, then the decor view is printed and drawn.
 */
package ru.dradatra.mycarlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weather.WeatherServer;

/**
 * The app's start on its host: Robolectric stands in for the device and the system. It launches
 * LoaderActivity, follows it into MainActivity with the user's permissions granted and GNSSService
 * bound, feeds one GPS fix, then prints the main screen's visible texts and writes its picture to
 * target/main-screen.png. The weather stand-in in stubs/ answers the app's weather request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Port 0 leaves the choice of port to the server; port() reports the one it took.
        WeatherServer server = WeatherServer.start(0);
        System.setProperty("weather.host", "localhost:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // A sticky broadcast reaches any later receiver of ACTION_BATTERY_CHANGED at once: level
        // 80 of scale 100, charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // the system creates the service and hands its binder to bindService
        GNSSService service = Robolectric.buildService(GNSSService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GNSSService.class),
                service.onBind(new Intent(app, GNSSService.class)));

        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // MainActivity is built from the intent LoaderActivity started, so it gets whatever that
        // intent carries.
        Intent next = shadowOf(loader).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7558);
        fix.setLongitude(37.6173);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // At most 100 rounds of 50 ms, about 5 s; the wait ends early once a weather result is
        // counted or the stored reply starts with ERROR: . The sleep gives the background fetch
        // time while idle runs what it posted.
        for (int i = 0; i < 100 && main.weatherData.counterWeather == 0
                && !main.weatherData.weatherJson.startsWith("ERROR: "); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; the qualifiers ask for a 1024 by 600 dp
        // landscape screen at mdpi, one pixel per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first, skipping any view not shown together with its subtree; each
     * non-empty TextView prints as its id's entry name, or nothing without an id, then a colon and
     * its text.
     */
    private static void print(View view)
    {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()))
                    + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

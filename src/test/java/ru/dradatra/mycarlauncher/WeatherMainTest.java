package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class WeatherMainTest
{

    @After
    public void stopServer()
    {
        AppHost.stopWeather();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity startWithServer() throws Exception
    {
        AppHost.startWeather();
        return AppHost.startMain().get();
    }

    /** A GPS fix in Moscow, then the main looper runs until the fetch it started has been shown. */
    private static void fixAndWait(MainActivity main) throws InterruptedException
    {
        moscow();
        await(() -> !text(main, R.id.outdoorConditionAir).isEmpty());
    }

    /** AppHost.idleUntil with up to 20 s for a slow first HTTPS handshake. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++)
            AppHost.idleUntil(condition);
    }

    static void moscow()
    {
        fix(55.7558, 37.6173, 0f);
    }

    /** A GPS fix with a speed, a second after the previous one on the device's clock. */
    static void fix(double latitude, double longitude, float speed)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).simulateLocation(location);
        AppHost.idle();
    }

    @Test
    public void gnssPositionFetchesTheWeatherOfTheNearestPlaceForTheMainScreen() throws Exception
    {
        MainActivity main = startWithServer();
        fixAndWait(main);

        assertTrue(text(main, R.id.outdoorTemperature), text(main, R.id.outdoorTemperature).startsWith("Москва "));
        assertEquals("Пасмурно, visibility 10 km", text(main, R.id.outdoorConditionAir));
        assertEquals("760 mmHg, 78%, wind 3 m/s SW", text(main, R.id.outdoorConditionExtended));
    }

    @Test
    public void failedFetchShowsTheErrorTextOnTheMainScreen() throws Exception
    {
        MainActivity main = startWithServer();
        AppHost.stopWeather();
        fixAndWait(main);

        String shown = text(main, R.id.outdoorConditionAir);
        assertEquals(main.weatherData.weatherJson, "ERROR: " + shown);
        assertNotEquals("", shown);
        assertEquals("", text(main, R.id.outdoorTemperature));
        assertEquals(View.GONE, main.findViewById(R.id.outdoorConditionExtended).getVisibility());
    }

    @Test
    public void gnssMessagesFetchAgainAfterAMinuteOrAKilometreOrTenMinutesAfterAnErrorAndNeverWithoutPosition() throws Exception
    {
        MainActivity main = startWithServer();
        gps(false); // the lost provider sends a message at 0, 0
        assertEquals("Location unavailable", text(main, R.id.outdoorConditionAir));
        assertEquals(0L, main.weatherData.updateTime);
        gps(true);

        assertTrue(fetches(main, 0));
        assertFalse(fetches(main, 59_000));
        assertTrue(fetches(main, 61_000));

        AppHost.stopWeather(); // the next fetch fails
        assertTrue(fetches(main, 61_000));
        String error = text(main, R.id.outdoorConditionAir);
        assertEquals("ERROR: " + error, main.weatherData.weatherJson);
        assertFalse(fetches(main, 599_000));
        assertEquals(error, text(main, R.id.outdoorConditionAir));
        assertTrue(fetches(main, 601_000));

        long placed = now() - 1000;                 // a kilometre ridden since the last fetch
        main.weatherData.updateTime = placed;
        GnssServiceTest.listen();
        GnssServiceTest.go(20, 0.005, 5);
        assertNotEquals(placed, main.weatherData.updateTime);
    }

    /** Places the last fetch sinceLast ms back, sends a GNSS message and tells whether it fetched. */
    private static boolean fetches(MainActivity main, long sinceLast) throws InterruptedException
    {
        long placed = sinceLast == 0 ? 0 : now() - sinceLast;
        main.weatherData.updateTime = placed;
        fixAndWait(main);
        return main.weatherData.updateTime != placed;
    }

    private static long now()
    {
        return Calendar.getInstance().getTimeInMillis();
    }

    private static void gps(boolean enabled)
    {
        shadowOf(AppHost.app().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        AppHost.idle();
    }
}

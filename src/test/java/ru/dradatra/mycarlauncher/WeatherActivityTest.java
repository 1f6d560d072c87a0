/*
 * Tests the weather details screen: opening it from the main screen, refreshing it with a click,
 * its error texts, and its battery and date lines. The weather helper answers for the Moscow and
 * London positions set through WeatherMainTest, and the tests wait on text views until the answer
 * shows. Battery state arrives as broadcasts and the date as ACTION_DATE_CHANGED, each followed by
 * idling the main looper.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dradatra.mycarlauncher.WeatherMainTest.text;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.launcher.RideStats;
import broadcast.LocalBroadcast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest
{

    @After
    public void stopServer()
    {
        AppHost.stopWeather();
    }

    /**
     * The first child of the content frame is the layout root, and a click on it is how the screen
     * is asked to refresh.
     */
    private static void click(WeatherActivity weather)
    {
        ((ViewGroup) weather.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void mainScreenWeatherOpensDetailsAndAClickRefreshesForTheCurrentPosition() throws Exception
    {
        AppHost.startWeather();
        MainActivity main = AppHost.startMain().get();
        WeatherMainTest.moscow();
        WeatherMainTest.await(() -> !text(main, R.id.outdoorConditionAir).isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null)
            ; // the screen saver and others started before
        main.findViewById(R.id.outdoorTemperature).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        assertTrue(text(weather, R.id.city), text(weather, R.id.city).startsWith("Москва, "));
        assertEquals("Пасмурно, visibility 10 km", text(weather, R.id.weatherCondition));
        assertEquals("Pressure 760 mmHg", text(weather, R.id.wpressure));
        assertEquals(today(), text(weather, R.id.date));

        WeatherMainTest.fix(51.5074, -0.1278, 0f); // the car is now in London
        click(weather);
        // Right after the click the hint must show the getting-coordinates text, before the new
        // answer arrives.
        assertEquals(weather.getString(R.string.weather_start_get_coords), text(weather, R.id.weatherHint));
        WeatherMainTest.await(() -> text(weather, R.id.city).startsWith("Лондон"));
        assertTrue(text(weather, R.id.city), text(weather, R.id.city).startsWith("Лондон, "));
        // The London answer differs from the Moscow one of 760 mmHg, which shows that the data was
        // fetched again.
        assertEquals("Pressure 759 mmHg", text(weather, R.id.wpressure));
    }

    @Test
    public void refreshWithoutPositionSaysSoAndAFailedOneShowsTheError() throws Exception
    {
        // Built without a gnss extra, so the screen has no position to refresh for.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        click(weather);
        assertEquals(weather.getString(R.string.no_gnss_data), text(weather, R.id.weatherError));
        assertEquals(weather.getString(R.string.city_na), text(weather, R.id.city));

        // Started and then stopped at once, so the later refresh is expected to get no answer and
        // fail.
        AppHost.startWeather();
        AppHost.stopWeather();
        RideStats position = new RideStats();
        position.latitude = 55.7558;
        position.longitude = 37.6173;
        WeatherActivity placed = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(AppHost.app(), WeatherActivity.class).putExtra("gnss", position.toBundle())).setup().get();
        // A position passed as the gnss extra is shown with five decimals and hemisphere letters:
        // 55.7558 north becomes N 55.75580°, and 37.6173 east becomes E 37.61730°.
        assertEquals("N 55.75580°, E 37.61730°", text(placed, R.id.weatherCoord));
        // The first screen, built without a position, gets one here through the local GNSS
        // broadcast, so its next refresh goes out as a request.
        LocalBroadcast.getInstance(AppHost.app()).sendBroadcast(
                new Intent("ru.dradatra.mycarlauncher.GNSS_MESSAGE").putExtra("gnss", position.toBundle()));
        AppHost.idle();
        click(weather);
        WeatherMainTest.await(() -> !text(weather, R.id.weatherError).equals(weather.getString(R.string.no_gnss_data)));
        // A failed request must store its message behind the ERROR: prefix in weatherJson, while
        // the error view shows the message without it.
        assertEquals("ERROR: " + text(weather, R.id.weatherError), weather.weatherData.weatherJson);
        assertTrue(text(weather, R.id.weatherError).length() > 0);
    }

    @Test
    public void batteryLineFollowsTheStickyBatteryBroadcastAndTheDateChange()
    {
        // Sent before the screen exists, so the screen must pick up the sticky value when it is
        // created: 40 of 80 gives 50%.
        AppHost.app().sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 40, 80));
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        TextView status = weather.findViewById(R.id.status_info);
        assertEquals("Battery 50%, charging", status.getText().toString());
        assertEquals(weather.getColor(R.color.green), status.getCurrentTextColor());

        AppHost.app().sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20, 100));
        AppHost.idle();
        assertEquals("Battery 20%, discharging", status.getText().toString());
        assertEquals(weather.getColor(R.color.teal), status.getCurrentTextColor());

        AppHost.app().sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_FULL, 100, 100));
        AppHost.idle();
        assertEquals("Battery 100%, full", status.getText().toString());
        // Full is black here, while the screen saver shows full in green.
        assertEquals(weather.getColor(R.color.black), status.getCurrentTextColor());

        TextView date = weather.findViewById(R.id.date);
        date.setText("Mon, Jan 1, 2024"); // drawn on an earlier day
        // The date broadcast must redraw the stale line with today's text.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        AppHost.idle();
        assertEquals(today(), date.getText().toString());
    }

    /**
     * The weekday abbreviation, a comma and the US medium date, matching the text the screen is
     * expected to draw.
     */
    private static String today()
    {
        return new SimpleDateFormat("EEE", Locale.US).format(new Date()) + ", "
                + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date());
    }

    /**
     * Callers send this sticky or plain, depending on whether the receiver registers after or
     * before the broadcast.
     */
    static Intent battery(int status, int level, int scale)
    {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
    }
}

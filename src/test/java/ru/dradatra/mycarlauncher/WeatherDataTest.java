/*
 * Tests WeatherData parsing and wind naming. The inputs are a fixed JSON answer, an error text and
 * a JSON whose sys object is renamed. A good parse fills the fields, and a failed one resets them,
 * keeping only a message that came behind an ERROR: prefix.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.launcher.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest
{
    private static final String JSON = "{\"weather\":[{\"description\":\"light rain\"}],"
            + "\"main\":{\"temp\":12.5,\"feels_like\":10.1,\"temp_min\":11.0,\"temp_max\":13.9,"
            + "\"pressure\":1013,\"humidity\":81},\"visibility\":9999,\"wind\":{\"speed\":3.6,\"deg\":45},"
            + "\"dt\":1700000000,\"sys\":{\"sunrise\":1699990000,\"sunset\":1700020000},"
            + "\"timezone\":10800,\"name\":\"Berlin\"}";

    @Test
    public void parseConvertsPressureToMmHgAndTruncatesWindAndAFailureResetsButKeepsTheErrorText()
    {
        WeatherData data = new WeatherData();
        data.weatherJson = JSON;
        data.parseWeatherJson();
        assertEquals("Berlin", data.city);
        assertEquals("light rain", data.condition);
        // 1013 × 0.75006 ≈ 759.8 and wind 3.6 become 759 and 3, so both are truncated, not
        // rounded; 9999 m of visibility gives 9 km.
        assertEquals(759L, data.pressure);
        assertEquals(3L, data.windSpeed);
        // 45 degrees falls in sector (45 + 11.25) / 22.5 = 2.5, truncated to 2, which is NE.
        assertEquals("NE", data.getWindDirection());
        assertEquals("9 km", data.formatVisibility("km", "m"));
        assertEquals(1L, data.counterWeather);

        data.weatherJson = "ERROR: Read timed out";
        data.parseWeatherJson();
        assertEquals("", data.city);
        assertEquals(0L, data.pressure);
        assertEquals(0.0, data.temperature, 0.0);
        assertEquals(0.0, data.tempMax, 0.0);
        assertEquals(0.0, data.tempFeels, 0.0);
        // Even a failed parse stamps an update time, and getErrorMessage drops the ERROR: prefix.
        assertNotEquals(0L, data.updateTime);
        assertEquals("Read timed out", data.getErrorMessage());

        // With sys renamed the parse fails, and with no ERROR: prefix in the text the error
        // message stays empty.
        data.weatherJson = JSON.replace("\"sys\"", "\"sky\"");
        data.parseWeatherJson();
        assertEquals("", data.city);
        assertEquals(0L, data.windSpeed);
        assertEquals("", data.getErrorMessage());
    }

    @Test
    public void windDirectionHasSixteenSectorsOfTwentyTwoAndAHalfDegrees()
    {
        String[] sectors = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        WeatherData data = new WeatherData();
        for (int degree = 0; degree <= 360; degree++)
        {
            data.windDegree = degree;
            // Adding half a sector before dividing centres each name on its bearing: 11 gives
            // 0.98, still N, and 12 gives 1.03, NNE; 349 and 360 reach 16, which % 16 folds back
            // to N.
            assertEquals("at " + degree, sectors[(int) ((degree + 11.25) / 22.5) % 16], data.getWindDirection());
        }
    }
}

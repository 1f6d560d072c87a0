/*
 * Holds one weather snapshot, with location, counters, sun times, temperatures, wind and
 * visibility, together with the raw response text in weatherJson. parseWeatherJson fills the
 * fields from that text, or resets them all when the text does not parse. saveState and
 * restoreState copy every field to and from an Android Bundle under matching keys. The remaining
 * methods turn stored values into display strings: a clock time, visibility in km or m, a compass
 * point, and any error text kept in weatherJson.
 */
package app.launcher;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherData {
    /**
     * Saved as a nested bundle under "position" and reset through its own reset() when parsing
     * fails.
     */
    public RideStats position;
    public String city = "";
    public long updateTime = 0L;
    public long counterLocation = 0L;
    /**
     * Raised by one on each successful parse and set back to zero when parsing fails.
     */
    public long counterWeather = 0L;
    public long sunrise = 0L;
    public long sunset = 0L;
    public long progTime = 0L;
    public long timezone = 0L;
    public String condition = "";
    public double temperature = 0.0;
    public double tempMin = 0.0;
    public double tempMax = 0.0;
    public double tempFeels = 0.0;  // "Feels like"
    public long pressure = 0L;
    public long humidity = 0L;
    public long windSpeed = 0L;
    public long windDegree = 0L;
    public long visibility = 0L;
    /**
     * Raw response text parsed by parseWeatherJson; it may instead hold "ERROR: " followed by a
     * message, which getErrorMessage extracts.
     */
    public String weatherJson = "";

    // Constructor
    public WeatherData() {
        this.position = new RideStats();
    }

    // String formatting methods
    public static String formatTime(long timestampSeconds) {
        // Taking the remainder by one day leaves the seconds since midnight, for example 3725
        // stays 3725.
        long totalSeconds = timestampSeconds % 86400L; // Seconds since midnight
        long hours = totalSeconds / 3600L;
        // Strips leftover seconds and wraps at 60, so 3725 gives hours 1 and minutes (3720 / 60) %
        // 60 = 2, formatted as "01:02".
        long minutes = (totalSeconds - (totalSeconds % 60L)) / 60L % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    public final String formatVisibility(String unitKm, String unitMeter) {
        // At 1000 or more, integer division drops the remainder, so 2500 gives "2 " plus unitKm
        // while 999 stays in metres.
        if (visibility >= 1000L) {
            return String.format(Locale.getDefault(), "%d %s",
                (visibility / 1000L), unitKm);
        } else {
            return String.format(Locale.getDefault(), "%d %s",
                visibility, unitMeter);
        }
    }

    // Saved State Recovery method
    public final void restoreState(Bundle savedState) {
        // Each key must match the one written in saveState, or the value comes back as the Bundle
        // default instead of the saved one.
        position.fromBundle(savedState.getBundle("position"));
        updateTime = savedState.getLong("update_time");
        counterLocation = savedState.getLong("counter_location");
        counterWeather = savedState.getLong("counter_weather");
        sunrise = savedState.getLong("sunrise");
        sunset = savedState.getLong("sunset");
        progTime = savedState.getLong("prog_time");
        timezone = savedState.getLong("timezone");
        condition = savedState.getString("condition");
        city = savedState.getString("city");
        temperature = savedState.getDouble("temperature");
        tempMin = savedState.getDouble("temp_min");
        tempMax = savedState.getDouble("temp_max");
        tempFeels = savedState.getDouble("temp_feels");
        pressure = savedState.getLong("pressure");
        humidity = savedState.getLong("humidity");
        windSpeed = savedState.getLong("wind_speed");
        windDegree = savedState.getLong("wind_degree");
        visibility = savedState.getLong("visibility");
        weatherJson = savedState.getString("weatherJson");
    }

    public final String getErrorMessage() {
        // The prefix is seven characters long, so "ERROR: timeout" yields "timeout"; text without
        // the prefix yields "".
        if (weatherJson.startsWith("ERROR: ")) {
            return weatherJson.substring(7);
        }
        return "";
    }

    public final String getWindDirection() {
        // windDegree is a whole number, so the fractional bounds act as integer bounds: 200 falls
        // in 191.25 to 213.75 and returns "SSW".
        long deg = windDegree;
        if (deg >= 11.25 && deg < 33.75) {
            return "NNE";
        } else if (deg >= 33.75 && deg < 56.25) {
            return "NE";
        } else if (deg >= 56.25 && deg < 78.75) {
            return "ENE";
        } else if (deg > 78.75 && deg < 101.25) {
            return "E";
        } else if (deg > 101.25 && deg < 123.75) {
            return "ESE";
        } else if (deg > 123.75 && deg < 146.25) {
            return "SE";
        } else if (deg > 146.25 && deg < 168.75) {
            return "SSE";
        } else if (deg > 168.75 && deg < 191.25) {
            return "S";
        } else if (deg > 191.25 && deg < 213.75) {
            return "SSW";
        } else if (deg > 213.75 && deg < 236.25) {
            return "SW";
        } else if (deg > 236.25 && deg < 258.75) {
            return "WSW";
        } else if (deg > 258.75 && deg < 281.25) {
            return "W";
        } else if (deg > 281.25 && deg < 303.75) {
            return "WNW";
        } else if (deg > 303.75 && deg < 326.25) {
            return "NW";
        } else if (deg > 326.25 && deg < 348.75) {
            return "NNW";
        } else {
            // Reached for 0 to 11 and 349 upward, which all map to north.
            return "N"; // Default case if no other condition matches
        }
    }

    // Data saving method
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        // Keys here must stay in step with restoreState.
        bundle.putBundle("position", position.toBundle());
        bundle.putLong("update_time", updateTime);
        bundle.putLong("counter_location", counterLocation);
        bundle.putLong("counter_weather", counterWeather);
        bundle.putLong("sunrise", sunrise);
        bundle.putLong("sunset", sunset);
        bundle.putLong("prog_time", progTime);
        bundle.putLong("timezone", timezone);
        bundle.putString("condition", condition);
        bundle.putString("city", city);
        bundle.putDouble("temperature", temperature);
        bundle.putDouble("temp_min", tempMin);
        bundle.putDouble("temp_max", tempMax);
        bundle.putDouble("temp_feels", tempFeels);
        bundle.putLong("pressure", pressure);
        bundle.putLong("humidity", humidity);
        bundle.putLong("wind_speed", windSpeed);
        bundle.putLong("wind_degree", windDegree);
        bundle.putLong("visibility", visibility);
        bundle.putString("weatherJson", weatherJson);
        return bundle;
    }

    // Meteorological data decoding method
    public final void parseWeatherJson() {
        try {
            // Any missing key or a bad format throws JSONException, which sends control to the
            // full reset below.
            JSONObject json = new JSONObject(weatherJson);
            city = json.getString("name");
            timezone = json.getLong("timezone");
            visibility = json.getLong("visibility");
            progTime = json.getLong("dt");

            JSONObject main = json.getJSONObject("main");
            temperature = main.getDouble("temp");
            tempMin = main.getDouble("temp_min");
            tempMax = main.getDouble("temp_max");
            tempFeels = main.getDouble("feels_like");
            // Divides the reported pressure by 1.3332239 and truncates, so 1013 becomes about
            // 759.8 and is stored as 759.
            pressure = (long) (main.getDouble("pressure") / 1.3332239); // Convert to mmHg
            humidity = main.getLong("humidity");

            // Only the first entry of the "weather" array supplies the description.
            JSONObject weatherObj = (JSONObject) json.getJSONArray("weather").get(0);
            condition = weatherObj.getString("description");

            JSONObject wind = json.getJSONObject("wind");
            windDegree = wind.getLong("deg");
            windSpeed = wind.getLong("speed");

            JSONObject sys = json.getJSONObject("sys");
            sunrise = sys.getLong("sunrise");
            sunset = sys.getLong("sunset");

            // Only reached when every field above parsed.
            counterWeather++;

        } catch (JSONException e) {
            // Reset on error
            city = "";
            // Fields assigned before the failing key are cleared here as well, so no half-parsed
            // values survive; weatherJson is left as it was.
            position.reset();
            updateTime = 0L;
            counterLocation = 0L;
            counterWeather = 0L;
            sunrise = 0L;
            sunset = 0L;
            progTime = 0L;
            timezone = 0L;
            condition = "";
            temperature = 0.0;
            tempMin = 0.0;
            tempMax = 0.0;
            tempFeels = 0.0;
            pressure = 0L;
            humidity = 0L;
            windSpeed = 0L;
            windDegree = 0L;
            visibility = 0L;
            // Stamps the failure time in milliseconds, replacing the zero set above.
            updateTime = Calendar.getInstance().getTimeInMillis();
        }
    }
}

package app.launcher;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

import ru.dradatra.mycarlauncher.R;

/**
 * GNSS position and ride values with formatting helpers
 *
 *
 */
public final class RideStats
{
    /**
     * -1 marks that no speed is known yet; formatSpeed shows the initial text for any negative
     * value.
     */
    public double speed = -1.0;
    public double step = 0.0;
    public double passed = 0.0;
    public double time = 0.0;
    public double longPassed = 0.0;
    public double longTime = 0.0;
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0.0;
    public double accuracy = 0.0;
    /**
     * 0 means no fix has been received; formatSpeed also needs this above 0 before it shows a
     * speed.
     */
    public double timeAbs = 0.0;
    public int counter = 0;
    public int rideCounter = 0;
    /**
     * true if the position is the last known one
     */
    public boolean lastKnown = false;

    /**
     * @return formatted speed in km/h, or the initial text when no valid speed is known
     */
    public String formatSpeed(final Resources res)
    {
        // speed is in m/s, and multiplying by 3.6 gives km/h, e.g. 10 m/s is shown as 36.
        return ((speed >= 0 ) && (timeAbs > 0)) ?
            String.format(Locale.getDefault(),
                          res.getString(R.string.speed_round),
                          speed * 3.6) :
            res.getString(R.string.speed_init);
    }

    public String formatTime(final Resources res)
    {
        // time is in milliseconds and the cast truncates, so 59999 ms counts as 59 s.
        return formatTimeValue((int)(time / 1000.0),
                               res);
    }

    public String formatLongTime(final Resources res)
    {
        return formatTimeValue((int)(longTime / 1000.0),
                               res);
    }

    /**
     *
     * @param value the value should be expressed in second
     * @param res the resource value provider
     * @return formatted value
     */
    private static String formatTimeValue(final int value,
                                          final Resources res)
    {
        // Hours are not wrapped at 24, e.g. 90061 s gives 25 h, 1 min, 1 s. Negative input gives
        // negative parts.
        final int h = value / 3600;
        final int m = value / 60 - h * 60;
        final int s = value % 60;
        return String.format(Locale.getDefault(),
                             res.getString(R.string.time_round),
                             h, m, s);
    }

    /**
     * @return formatted passed distance in km
     */
    public String formatPassed(final Resources res)
    {
        return formatDistance(res, passed);
    }

    public String formatLongPassed(final Resources res)
    {
        return formatDistance(res, longPassed);
    }

    private static String formatDistance(final Resources res, final double meters)
    {
        final double distance = meters / 1000.0;
        String result;
        // meters become km, e.g. 12500 m becomes 12.5 km and uses the second format. The format
        // is picked by magnitude: under 10 km, under 100 km, or larger.
        if (distance < 10) {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.distance_round_single),
                                   distance);
        } else if (distance < 100) {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.distance_round_ten),
                                   distance);
        } else {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.distance_round_hundred),
                                   distance);
        }
        return result;
    }

    /**
     * @param distance the distance to format (expressed in meters)
     * @param time the time to format (expressed in milliseconds, shown in hours)
     * @param res the resource being used to access the strings
     * @return the formatted text ready for usage in UI
     */
    public static String formatPassedAndTime(final Resources res,
                                             final double distance,
                                             final double time)
    {
        final double passed = distance / 1000.0;
        // Converts milliseconds to hours, e.g. 5400000 ms is 1.5 h.
        final double rideTime = time / (1000.0 * 3600.0);
        String result;
        // Uses the same bands as formatPassed, plus a fourth band from 1000 km up.
        if (passed < 10) {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.passed_hours_round_single),
                                   passed, rideTime);
        } else if (passed < 100) {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.passed_hours_round_ten),
                                   passed, rideTime);
        } else if (passed < 1000) {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.passed_hours_round_hundred),
                                   passed, rideTime);
        } else {
            result = String.format(Locale.getDefault(),
                                         res.getString(R.string.passed_hours_round_large),
                                   passed, rideTime);
        }
        return result;
    }
    /**
     * @return this object fields serialized to Bundle
     */
    public Bundle toBundle()
    {
        // Keys must match fromBundle exactly; a field added to one must also be added to the
        // other.
        final Bundle result = new Bundle();
        result.putDouble("speed", speed);
        result.putDouble("passed", passed);
        result.putDouble("time", time);
        result.putDouble("longpassed", longPassed);
        result.putDouble("longtime", longTime);
        result.putDouble("latitude", latitude);
        result.putDouble("longitude", longitude);
        result.putDouble("altitude", altitude);
        result.putDouble("accuracy", accuracy);
        result.putDouble("step", step);
        result.putDouble("time_abs", timeAbs);
        result.putInt("counter", counter);
        result.putInt("rideCounter", rideCounter);
        result.putBoolean("isLastKnown", lastKnown);
        return result;
    }
    /**
     * @param bundle the Bundle to retrieve data. Also see toBundle
     */
    public void fromBundle(final Bundle bundle)
    {
        // Missing keys read as 0 or false, so a bundle without "speed" gives 0 rather than the -1
        // sentinel.
        speed = bundle.getDouble("speed");
        passed = bundle.getDouble("passed");
        time = bundle.getDouble("time");
        longPassed = bundle.getDouble("longpassed");
        longTime = bundle.getDouble("longtime");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        altitude = bundle.getDouble("altitude");
        accuracy = bundle.getDouble("accuracy");
        step = bundle.getDouble("step");
        timeAbs = bundle.getDouble("time_abs");
        counter = bundle.getInt("counter");
        rideCounter = bundle.getInt("rideCounter");
        lastKnown = bundle.getBoolean("isLastKnown");
    }
    /**
     * Resets the current position values to their initial values.
     * Passed distances, times and counters are kept.
     */
    public void reset()
    {
        // These values must match the field initializers, so a reset object formats the same as a
        // new one.
        speed = -1.0;
        step = 0.0;
        latitude = 0;
        longitude = 0;
        altitude = 0.0;
        accuracy = 0.0;
        timeAbs = 0.0;
        lastKnown = false;
    }
}

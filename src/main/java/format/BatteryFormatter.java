/*
 * Keeps the last level, scale and status read from a battery intent and derives the texts and
 * colour from them on each call. Before the first updateFromIntent the fields give 0 percent and
 * unknown status, which formatExtended shows with the discharging text.
 */
package format;

import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;

import java.util.Locale;

import ru.dradatra.mycarlauncher.R;

/**
 * Battery state from ACTION_BATTERY_CHANGED: a long text (percentage and state), a short text
 * (percentage) and a colour, green while charging or full, else the default colour.
 */
public final class BatteryFormatter
{
    public final int defaultColorRes;
    public int level = 0;
    public int scale = 100;
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public BatteryFormatter(int defaultColorRes)
    {
        this.defaultColorRes = defaultColorRes;
    }

    public void updateFromIntent(Intent intent)
    {
        // Missing extras fall back to the same defaults as the fields.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    private int percent()
    {
        // Integer division truncates: level 45 of scale 50 gives 4500 / 50 = 90, and level 1 of
        // scale 3 gives 33. A scale of zero or less gives 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    public String formatExtended(Resources res)
    {
        int pattern;
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                pattern = R.string.battery_charging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                pattern = R.string.battery_full;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                pattern = R.string.battery_not_charging;
                break;
            // Unknown and any other status value fall through to the discharging text.
            default:
                pattern = R.string.battery_discharging;
                break;
        }
        return String.format(Locale.getDefault(), res.getString(pattern), percent());
    }

    public String formatShort(Resources res)
    {
        return String.format(Locale.getDefault(), res.getString(R.string.battery_short), percent());
    }

    public int getColorRes()
    {
        return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                ? R.color.green : defaultColorRes;
    }
}

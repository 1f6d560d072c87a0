/*
 * Feeds broadcasts into a weather activity. A kind of 0 handles battery, time-tick and date
 * broadcasts, and any other kind handles application position and weather-result actions. Battery
 * values are stored on the activity and then passed to updateProgress. A date change rewrites the
 * date view from LauncherUtils.currentDateString. Position data is only stored in the activity's
 * location and triggers no redraw, while weather results restore the weather state and refresh its
 * views.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Objects;

import ru.dradatra.mycarlauncher.R;
import ru.dradatra.mycarlauncher.WeatherActivity;

public final class WeatherReceiver extends BroadcastReceiver
{
    public final int kind;
    public final WeatherActivity activity;
    public WeatherReceiver(WeatherActivity activity,
                    int kind)
    {
        super();
        this.kind = kind;
        this.activity = activity;
    }
    /**
     * Handles system broadcasts (kind 0) and application broadcasts (other kinds)
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final WeatherActivity self = activity;

        String action;
        // Every non-zero kind takes the default branch, so only 0 selects the system broadcasts.
        switch (kind)
        {
        case 0:
        {
            // battery, time and date broadcasts
            action = intent.getAction();
            // Switching on a null String would throw, so an intent without an action is ignored.
            if (action != null)
            {
                TextView dateview = null;
                switch (action)
                {
                case Intent.ACTION_BATTERY_CHANGED:
                {
                    // Missing extras default to status 0, level 0 and scale 100. An intent without
                    // battery extras therefore shows 0 of 100.
                    self.progressMode = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_STATUS, 0);
                    self.progressValue = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_LEVEL, 0);
                    self.progressMax = intent.getIntExtra(
                        android.os.BatteryManager.EXTRA_SCALE, 100);
                    self.updateProgress(self.progressMode,
                                        self.progressValue, self.progressMax);
                    break;
                }
                // Time ticks are matched but change nothing.
                case Intent.ACTION_TIME_TICK:
                {
                    break;
                }
                case Intent.ACTION_DATE_CHANGED:
                {
                    // The date text is rebuilt only on a date change, and only if the layout has
                    // the date view.
                    dateview = self.findViewById(R.id.date);
                    if (dateview != null)
                    {
                        dateview.setText(LauncherUtils.currentDateString());
                    }
                    break;
                }
                default:
                {
                    break;
                }
                }
            }
            break;
        }
        default:
        {
            action = intent.getAction();
            if (action != null)
            {
                switch (action)
                {
                case "ru.dradatra.mycarlauncher.GNSS_MESSAGE":
                {
                    // A missing gnss bundle throws here. Otherwise location is overwritten, with
                    // absent keys read as 0 or false, and no view is updated.
                    self.location.fromBundle(Objects.requireNonNull(
                        intent.getBundleExtra("gnss")));
                    break;
                }
                case "WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW":
                {
                    final Bundle weatherData
                        = intent.getBundleExtra("weatherCondition");
                    // Without a weather bundle the earlier state is kept, but the views are still
                    // refreshed.
                    if (weatherData != null)
                    {
                        self.weatherData.restoreState(weatherData);
                    }
                    self.updateWeatherViews();
                    break;
                }
                default:
                {
                    break;
                }
                }
            }
            break;
        }
        }
    }
}

/*
 * run does blocking work on the calling thread and hands results on only through handler.post, so
 * activity fields read by views change on the handler's thread. The app-list modes collect apps
 * into a local list that then replaces the activity's list in one posted step; the weather modes
 * store the raw reply in the shared WeatherData at once and parse it later in a posted step.
 */
package tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;

import java.util.ArrayList;

import app.launcher.LauncherUtils;
import app.launcher.MainActivityTask;
import app.launcher.WeatherData;
import broadcast.LocalBroadcast;
import ru.dradatra.mycarlauncher.AppListActivity;
import ru.dradatra.mycarlauncher.EditQuickLauncherActivity;
import ru.dradatra.mycarlauncher.MainActivity;
import ru.dradatra.mycarlauncher.WeatherActivity;

/**
 * Background work of an activity, run on an executor; results go back through the handler. Mode 1
 * and 2 load the launcher apps for AppListActivity and EditQuickLauncherActivity, mode 3 fetches
 * the weather for MainActivity and mode 4 for WeatherActivity.
 */
public final class ActivityTask implements Runnable
{
    public final Activity activity;
    public final Handler handler;
    /**
     * Any value other than 1, 2 or 3 takes the WeatherActivity branch.
     */
    public final int mode;

    /**
     * The activity must match its mode: AppListActivity for 1, EditQuickLauncherActivity for 2,
     * MainActivity for 3, WeatherActivity otherwise, or the cast throws ClassCastException.
     */
    public ActivityTask(Activity activity, Handler handler, int mode)
    {
        this.activity = activity;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 1:
            case 2:
            {
                final ArrayList<ActivityInfo> apps = new ArrayList<>();
                LauncherUtils.loadLauncherApps(apps, activity.getPackageManager());
                handler.post(() -> {
                    // Both modes share the load; mode only picks whose list and adapter receive
                    // it.
                    if (mode == 1)
                    {
                        AppListActivity appListActivity = (AppListActivity) activity;
                        appListActivity.apps.clear();
                        appListActivity.apps.addAll(apps);
                        appListActivity.adapter.notifyDataSetChanged();
                    } else
                    {
                        EditQuickLauncherActivity editActivity = (EditQuickLauncherActivity) activity;
                        editActivity.appList.clear();
                        editActivity.appList.addAll(apps);
                        editActivity.appAdapter.notifyDataSetChanged();
                    }
                });
                break;
            }
            case 3:
            {
                MainActivity mainActivity = (MainActivity) activity;
                // The fetch blocks this thread; the posted MainActivityTask runs after this
                // assignment.
                mainActivity.weatherData.weatherJson = LauncherUtils.fetchWeather(mainActivity.weatherData.position);
                // parsed and broadcast on the handler's thread
                handler.post(new MainActivityTask(mainActivity, 1));
                break;
            }
            default:
            {
                final WeatherData weatherData = ((WeatherActivity) activity).weatherData;
                weatherData.weatherJson = LauncherUtils.fetchWeather(weatherData.position);
                handler.post(() -> {
                    weatherData.parseWeatherJson();
                    Intent intent = new Intent("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
                    // The saved weather state travels in the extra weatherCondition of a local
                    // broadcast.
                    intent.putExtra("weatherCondition", weatherData.saveState());
                    LocalBroadcast.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                });
                break;
            }
        }
    }
}

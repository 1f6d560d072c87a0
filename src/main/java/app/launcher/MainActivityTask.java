/*
 * Runs one of two jobs for MainActivity, chosen by mode. Mode 0 starts the screen saver. Any other
 * mode parses the weather JSON and sends the saved weather state as a local broadcast.
 */
package app.launcher;

import android.content.Intent;

import broadcast.LocalBroadcast;
import ru.dradatra.mycarlauncher.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                mainActivity.startScreenSaver();
                return;
            default:
                WeatherData weatherData = mainActivity.weatherData;
                weatherData.parseWeatherJson();
                Intent intent = new Intent("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
                // The "weatherCondition" key and the action string must match those that
                // AppBroadcastReceiver reads in mode 1.
                intent.putExtra("weatherCondition", weatherData.saveState());
                LocalBroadcast.getInstance(mainActivity.getApplicationContext()).sendBroadcast(intent);
                return;
        }
    }
}

/*
 * Receives broadcasts for one of two activity types, chosen by the mode given at construction.
 * Mode 0 handles system battery, Bluetooth and date broadcasts for MainActivity. Mode 1 handles
 * the app's ride, notification, weather and GNSS actions for MainActivity. Any other mode handles
 * only GNSS messages for a GNSSActivity. In modes 0 and 1, one switch maps the action string to a
 * small code and a second switch acts on that code, so the two must stay in step. On each GNSS
 * message, mode 1 also decides whether to start a weather fetch on a background executor.
 */
package app.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.ActivityTask;
import ru.dradatra.mycarlauncher.GNSSActivity;
import ru.dradatra.mycarlauncher.MainActivity;
import ru.dradatra.mycarlauncher.R;

public final class AppBroadcastReceiver extends BroadcastReceiver {
    /**
     * The activity is cast to MainActivity in modes 0 and 1 and to GNSSActivity otherwise. A mode
     * that does not match the activity's type throws ClassCastException on the first broadcast
     * with an action.
     */
    public final int mode;
    public final Activity activity;

    public AppBroadcastReceiver(Activity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Starts at 2, so DATE_CHANGED in mode 0 and NOTIFICATION_POSTED in mode 1, whose cases
        // leave it unchanged, both map to code 2.
        int i = 2;
        // Cleared below when a coordinate of the weather position is zero.
        boolean hasLocation = true;
        switch (this.mode) {
            case 0:
                String action = intent.getAction();
                if (action != null) {
                    // The cast happens only once an action is present, so an action-less intent is
                    // ignored in every mode.
                    MainActivity mainActivity = (MainActivity) activity;
                    switch (action) {
                        case "android.intent.action.BATTERY_CHANGED":
                            i = 0;
                            break;
                        case "android.bluetooth.adapter.action.STATE_CHANGED":
                            i = 1;
                            break;
                        case "android.intent.action.DATE_CHANGED":
                            break;
                        case "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED":
                            i = 3;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    // Unknown actions map to -1, which matches no case and so do nothing.
                    switch (i) {
                        case 0:
                            // The formatter reads the battery extras from the intent before the
                            // views are redrawn from it.
                            mainActivity.batteryFormatter.updateFromIntent(intent);
                            mainActivity.updateBatteryViews();
                            break;
                        case 1:
                        // The adapter state change and the connection state change both redraw the
                        // same view.
                        case 3:
                            mainActivity.updateBluetoothView();
                            break;
                        case 2:
                            mainActivity.updateDateViews();
                            break;
                    }
                }
                break;
            case 1:
                String action2 = intent.getAction();
                if (action2 != null) {
                    MainActivity mainActivity2 = (MainActivity) activity;
                    switch (action2) {
                        case "ru.dradatra.mycarlauncher.ODOMETER_RESET":
                            i = 0;
                            break;
                        case "ru.dradatra.mycarlauncher.PAUSE_RIDE":
                            i = 1;
                            break;
                        case "ru.dradatra.mycarlauncher.NOTIFICATION_POSTED":
                            break;
                        case "WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW":
                            i = 3;
                            break;
                        case "ru.dradatra.mycarlauncher.NOTIFICATION_REMOVED":
                            i = 4;
                            break;
                        case "ru.dradatra.mycarlauncher.GNSS_MESSAGE":
                            i = 5;
                            break;
                        case "ru.dradatra.mycarlauncher.LONGRUN_RESET":
                            i = 6;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    int c;
                    switch (i) {
                        case 0:
                            // Each ride action sends its own code to sendToService; keep these
                            // codes and the handler in step.
                            c = 10004;
                            MainActivity.sendToService(mainActivity2, c);
                            break;
                        case 1:
                            c = 10006;
                            MainActivity.sendToService(mainActivity2, c);
                            break;
                        case 6:
                            c = 10005;
                            MainActivity.sendToService(mainActivity2, c);
                            break;
                        // Posted and removed notifications share one handler: music packages
                        // reconnect media sessions, the navigation package rewrites the status bar
                        // text, and any other package is ignored.
                        case 2:
                        case 4:
                            String packageName = intent.getStringExtra("packageName");
                            // An intent without a packageName extra ends the handling here.
                            if (packageName == null) {
                                break;
                            }
                            if (packageName.equals("ru.dradatra.mymusic") || packageName.equals("ru.dradatra.mymusic.debug")) {
                                mainActivity2.connectMediaSessions();
                            } else {
                                // The text is cleared first and rebuilt only when both extras are
                                // present and non-empty. A bundle that lacks either extra
                                // therefore leaves the status bar text empty.
                                if (packageName.equals("ru.yandex.yandexnavi")) {
                                    BaseBundle bundleExtra = intent.getBundleExtra("notification");
                                    mainActivity2.notification = "";
                                    if (bundleExtra != null && bundleExtra.get("android.title") != null && bundleExtra.get("android.text") != null) {
                                        String title = "";
                                        String text = "";
                                        // If either requireNonNull throws, the catch keeps the
                                        // text empty, and the check below skips formatting because
                                        // title or text is still "".
                                        try {
                                            Object obj = bundleExtra.get("android.title");
                                            Objects.requireNonNull(obj);
                                            title = obj.toString();
                                            Object obj2 = bundleExtra.get("android.text");
                                            Objects.requireNonNull(obj2);
                                            text = obj2.toString();
                                        } catch (NullPointerException e) {
                                            mainActivity2.notification = "";
                                        }
                                        if (!title.isEmpty() && !text.isEmpty()) {
                                            // The notification_string resource is formatted with
                                            // the title as its first argument and the text as its
                                            // second.
                                            mainActivity2.notification = String.format(Locale.getDefault(), mainActivity2.getResources().getString(R.string.notification_string), title, text);
                                        }
                                    }
                                    // The view may be missing from the current layout, so the text
                                    // is set only when it is found.
                                    TextView textView = mainActivity2.findViewById(R.id.statusbar_notification);
                                    if (textView != null) {
                                        textView.setText(mainActivity2.notification);
                                    }
                                }
                                break;
                            }
                            break;
                        case 3:
                            Bundle weatherBundle = intent.getBundleExtra("weatherCondition");
                            // A missing bundle leaves weatherData unchanged, but the views are
                            // still redrawn from it.
                            if (weatherBundle != null) {
                                mainActivity2.weatherData.restoreState(weatherBundle);
                            }
                            mainActivity2.updateWeatherViews();
                            break;
                        case 5:
                            RideStats rideStats = mainActivity2.rideStats;
                            Bundle gnssBundle = intent.getBundleExtra("gnss");
                            // A GNSS message without its "gnss" bundle throws NullPointerException
                            // out of onReceive.
                            Objects.requireNonNull(gnssBundle);
                            rideStats.fromBundle(gnssBundle);
                            mainActivity2.updateRideViews();
                            WeatherData weatherData = mainActivity2.weatherData;
                            // Milliseconds elapsed since the last fetch started, because
                            // updateTime is set when a fetch starts.
                            long timeInMillis = Calendar.getInstance().getTimeInMillis() - weatherData.updateTime;
                            double distance = rideStats.passed - weatherData.position.passed;
                            // After an error text the refetch interval is 600000 ms, otherwise
                            // 60000 ms. Example: a failed fetch 300000 ms ago gives false, so only
                            // a distance over 1000 can trigger a retry.
                            boolean intervalPassed = timeInMillis > (weatherData.weatherJson.startsWith("ERROR: ") ? 600000L : 60000L);
                            boolean distancePassed = distance > 1000.0d;
                            // A zero coordinate in the current position means no location: the
                            // error text is set and no fetch starts.
                            if (rideStats.longitude == 0.0d || rideStats.latitude == 0.0d) {
                                hasLocation = false;
                            }
                            if (!hasLocation) {
                                weatherData.weatherJson = "ERROR: Location unavailable";
                            }
                            // A fetch starts when either threshold is passed and the location is
                            // known. Example: 70000 ms after a successful fetch with a difference
                            // of 200, the interval alone triggers it. Otherwise the views only
                            // redraw, showing the error text if one was set.
                            if ((!distancePassed && !intervalPassed) || !hasLocation) {
                                mainActivity2.updateWeatherViews();
                            } else {
                                // Each of the three views is cleared or set to a loading text
                                // before the fetch. Missing views are skipped.
                                TextView temperatureView = mainActivity2.findViewById(R.id.outdoorTemperature);
                                if (temperatureView != null) {
                                    temperatureView.setText(R.string.weather_loading);
                                }
                                TextView conditionView = mainActivity2.findViewById(R.id.outdoorConditionAir);
                                if (conditionView != null) {
                                    conditionView.setText("");
                                }
                                TextView extendedView = mainActivity2.findViewById(R.id.outdoorConditionExtended);
                                if (extendedView != null) {
                                    extendedView.setText("");
                                }
                                // A copy, so the distance above counts from the position of this fetch.
                                weatherData.position.fromBundle(gnssBundle);
                                weatherData.counterLocation++;
                                // Setting the time at the start keeps a slow fetch from being
                                // started again within the interval.
                                weatherData.updateTime = Calendar.getInstance().getTimeInMillis();
                                // Each fetch gets a new single-thread executor, shut down once its task
                                // is done, and the task receives a Handler bound to the main looper.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.execute(new ActivityTask(mainActivity2, new Handler(Looper.getMainLooper()), 3));
                                executor.shutdown();
                            }
                            break;
                    }
                }
                break;
            default:
                String action3 = intent.getAction();
                // These modes ignore every action except the GNSS message.
                if (action3 != null && "ru.dradatra.mycarlauncher.GNSS_MESSAGE".equals(action3)) {
                    GNSSActivity gnssActivity = (GNSSActivity) activity;
                    Bundle gnssExtra = intent.getBundleExtra("gnss");
                    // As in mode 1, a missing "gnss" bundle throws NullPointerException.
                    Objects.requireNonNull(gnssExtra);
                    gnssActivity.gnssData.fromBundle(gnssExtra);
                    // The values are redrawn only after the new data has been copied in.
                    gnssActivity.updateValues();
                    break;
                }
                break;
        }
    }
}

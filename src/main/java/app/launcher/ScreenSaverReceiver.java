/*
 * Routes broadcasts into a screen saver activity's fields and view refreshers. A kind of 0 handles
 * battery, date and Bluetooth broadcasts. Any other kind handles application actions for position,
 * weather, navigation notifications and track metadata. Each branch first writes state on the
 * activity, then calls one of its update methods so the views show the new values. Null or
 * unmatched actions are ignored.
 */
package app.launcher;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

import ru.dradatra.mycarlauncher.R;
import ru.dradatra.mycarlauncher.ScreenSaverActivity;

public final class ScreenSaverReceiver extends BroadcastReceiver {
    /**
     * Chosen once at construction, it selects which set of actions onReceive matches.
     */
    public final int kind;
    public final ScreenSaverActivity activity;
    public ScreenSaverReceiver(ScreenSaverActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        final ScreenSaverActivity self = activity;
        String action;
        switch (kind) {
        case 0: {
            action = intent.getAction();
            // Switching on a null String throws NullPointerException, so a broadcast without an
            // action is skipped here.
            if (action != null) {
                switch (action) {
                case Intent.ACTION_BATTERY_CHANGED: {
                    // The formatter is updated from the intent before the views refresh, so they
                    // read the new battery values.
                    self.batteryFormatter.updateFromIntent(intent);
                    self.updateBatteryViews();
                    break;
                }
                case Intent.ACTION_DATE_CHANGED: {
                    self.updateDateViews();
                    break;
                }
                // Both Bluetooth adapter state changes and connection state changes refresh the
                // same view.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: {
                    self.updateBluetoothView();
                    break;
                }
                default: {
                    break;
                }
                }
            }
            break;
        }
        default: {
            action = intent.getAction();
            if (action != null) {
                switch (action) {
                case "ru.dradatra.mycarlauncher.GNSS_MESSAGE": {
                    // requireNonNull makes a missing gnss bundle throw instead of being read.
                    // fromBundle overwrites every field, and any absent key reads as 0 or false.
                    self.gnssData.fromBundle(Objects.requireNonNull(
                        intent.getBundleExtra("gnss")));
                    // formatSpeed returns the initial text unless speed is at least 0 and timeAbs
                    // is positive. The first pair shows long time and distance, and the second
                    // pair shows the current ride.
                    self.headline = self.gnssData.formatSpeed(
                        self.getResources());
                    self.firstValue = self.gnssData.formatLongTime(
                        self.getResources());
                    self.firstUnit = self.gnssData.formatLongPassed(
                        self.getResources());
                    self.secondValue = self.gnssData.formatTime(
                        self.getResources());
                    self.secondUnit = self.gnssData.formatPassed(
                        self.getResources());
                    self.updateHeadlineViews();
                    break;
                }
                case "WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW": {
                    final Bundle weatherData
                        = intent.getBundleExtra("weatherCondition");
                    // Without a weather bundle the previous weather state is kept, but the views
                    // are still refreshed.
                    if (weatherData != null) {
                        self.weatherData.restoreState(weatherData);
                    }
                    self.updateWeatherViews();
                    break;
                }
                case "ru.dradatra.mycarlauncher.NOTIFICATION_POSTED":
                case "ru.dradatra.mycarlauncher.NOTIFICATION_REMOVED": {
                    final String packageName
                        = intent.getStringExtra("packageName");
                    // Only posts and removals from one fixed package name are handled, and all
                    // others leave notificationText unchanged.
                    if (packageName != null
                        && packageName.equals("ru.yandex.yandexnavi")) {
                        final Bundle notification
                             = intent.getBundleExtra("notification");
                        String title = "";
                        String text = "";
                        // The text is cleared before the bundle is read. A notification lacking a
                        // title or text therefore blanks the view.
                        self.notificationText = "";
                        if (notification != null
                            && notification.get(Notification.EXTRA_TITLE) != null
                            && notification.get(Notification.EXTRA_TEXT) != null) {
                            // toString turns each extra value into a plain String before the
                            // emptiness check.
                            try {
                                title = Objects.requireNonNull(
                                    notification.get(Notification.EXTRA_TITLE)).toString();
                                text = Objects.requireNonNull(
                                    notification.get(Notification.EXTRA_TEXT)).toString();
                            } catch (NullPointerException exc) {
                                self.notificationText = "";
                            }
                            // Both parts must be non-empty. For example, a title of Turn left with
                            // empty text leaves the view blank. Otherwise the title and text fill
                            // the notification_string format in that order.
                            if (!(title.isEmpty() || text.isEmpty())) {
                                self.notificationText = String.format(
                                    Locale.getDefault(),
                                    self.getResources().getString(R.string.notification_string),
                                    title,
                                    text);
                            }
                        }
                        // The view is looked up on every broadcast. If the layout lacks it, the
                        // text is stored but not shown.
                        final TextView notificationView
                            = self.findViewById(R.id.text_notification);
                        if (notificationView != null) {
                            notificationView.setText(self.notificationText);
                        }
                    }
                    break;
                }
                case "ru.dradatra.mycarlauncher.METADATA": {
                    // equals is called on the stored value, so trackArtist must be non-null when
                    // this runs. A missing extra reads as empty.
                    final String artist = Objects.toString(intent.getStringExtra("artist"), "");
                    boolean artistChanged = !self.trackArtist.equals(artist);
                    if (artistChanged) {
                        self.trackArtist = artist;
                    }
                    final String title = Objects.toString(intent.getStringExtra("title"), "");
                    boolean titleChanged = !self.trackTitle.equals(title);
                    if (titleChanged) {
                        self.trackTitle = title;
                    }
                    // A missing is_playing extra is read as false, that is paused.
                    final boolean paused = !intent.getBooleanExtra("is_playing", false);
                    boolean playChanged = self.paused != paused;
                    if (playChanged) {
                        self.paused = paused;
                    }
                    // The views are redrawn only when artist, title or play state actually
                    // changed, so repeated identical metadata broadcasts cause no redraw.
                    if (titleChanged || artistChanged || playChanged) {
                        self.updateTrackViews();
                    }
                    break;
                }
                default: {
                    break;
                }
                }
            }
            break;
        }
        }
    }
}

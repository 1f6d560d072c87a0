/*
 * Displays location and ride figures held in a RideStats instance and lets the user send ride
 * commands. onCreate registers an AppBroadcastReceiver with code 2 for the GNSS_MESSAGE action on
 * the local broadcast channel, fills gnssData from the required gnss bundle extra, and prepares a
 * UTC time format and the typeface. onDestroy unregisters the receiver. setupLayout inflates the
 * screen, applies the typeface to every label, value and button, and calls updateValues, which
 * writes each value from gnssData into its TextView. Button clicks send odometer-reset,
 * long-run-reset or pause broadcasts, or open the system location settings.
 */
package ru.dradatra.mycarlauncher;

import broadcast.LocalBroadcast;

import app.launcher.AppBroadcastReceiver;
import app.launcher.RideStats;
import app.launcher.LauncherUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class GNSSActivity extends Activity {
    /**
     * Built once in a static block and shared by every instance; it matches only the GNSS_MESSAGE
     * action.
     */
    public static final IntentFilter gnssIntentFilter;
    static {
        gnssIntentFilter = new IntentFilter();
        gnssIntentFilter.addAction("ru.dradatra.mycarlauncher.GNSS_MESSAGE");
    }

    /**
     * Created in onCreate and used by updateValues to render the tvDateTime text.
     */
    public SimpleDateFormat timeFormat;

    // Данные включая общие для всех поездок
    public final RideStats gnssData = new RideStats();
    // Принимаем широковещательный запрос
    public final AppBroadcastReceiver receiver = new AppBroadcastReceiver(this, 2);

    // Шрифт для текста
    public Typeface typeface;

    public GNSSActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregistration in onDestroy, which uses the same
        // receiver object and the application context's LocalBroadcast instance.
        LocalBroadcast.getInstance(getApplicationContext()).registerReceiver(receiver, gnssIntentFilter);

        Bundle extras = getIntent().getBundleExtra("gnss");
        // requireNonNull throws NullPointerException when the starting intent carries no gnss
        // bundle, so every caller must supply one.
        gnssData.fromBundle(Objects.requireNonNull(extras));

        // Locale.US fixes how the pattern's fields are rendered whatever the device language is.
        // The UTC zone makes the shown date and time UTC rather than local time.
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.text_advertising_time_format), Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    @Override
    public final void onDestroy() {
        // Undoes the registration made in onCreate.
        LocalBroadcast.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids other than the four buttons do nothing.
        int id = v.getId();
        if (id == R.id.ibReset) {
            // The reset and pause requests go out only as local broadcasts, and this method
            // changes none of gnssData for them.
            LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(new Intent("ru.dradatra.mycarlauncher.ODOMETER_RESET"));
        } else if (id == R.id.ibResetLongRun) {
            LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(new Intent("ru.dradatra.mycarlauncher.LONGRUN_RESET"));
        } else if (id == R.id.ibPause) {
            LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(new Intent("ru.dradatra.mycarlauncher.PAUSE_RIDE"));
        } else if (id == R.id.ibLocation) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    public final void updateValues() {
        double latitude;
        double longitude;
        boolean isGPSSatFix = false;

        TextView tvLongPassed = findViewById(R.id.tvLongPassed);
        if (tvLongPassed != null)
            tvLongPassed.setText(
                    RideStats.formatPassedAndTime(
                            getResources(), gnssData.longPassed, gnssData.longTime
                    ));

        TextView tvPassed = findViewById(R.id.tvPassed);
        if (tvPassed != null)
            tvPassed.setText(
                    RideStats.formatPassedAndTime(
                            getResources(), gnssData.passed, gnssData.time
                    ));

        latitude = gnssData.latitude;
        longitude = gnssData.longitude;
        // A fix is assumed only when both coordinates are nonzero. A real position on the equator
        // or prime meridian, such as latitude 51.5 with longitude 0.0, therefore shows as
        // unavailable.
        if ((latitude != 0) && (longitude != 0)) {
            isGPSSatFix = true;
        }

        TextView tvLatitude = findViewById(R.id.tvLatitude);
        if (tvLatitude != null) {
            if (!isGPSSatFix)
                tvLatitude.setText(R.string.text_state_unavailable);
            else {
                // The sign picks the hemisphere letter and the magnitude is printed, so latitude
                // -33.9 gives S and 33.9. The text is green when timeAbs is positive and red
                // otherwise, so coordinates without a time still show, in red.
                tvLatitude.setText(String.format(Locale.getDefault(), getResources().getString(R.string.text_gps_format_latitude), latitude > 0 ? "N" : "S", Math.abs(latitude)));
                tvLatitude.setTextColor(getColor(gnssData.timeAbs > 0d? R.color.green: R.color.red));
            }
        }

        TextView tvLongitude = findViewById(R.id.tvLongitude);
        if (tvLongitude != null) {
            if (!isGPSSatFix)
                tvLongitude.setText(R.string.text_state_unavailable);
            else {
                // Longitude reuses the latitude format string, with E or W taken from the sign.
                tvLongitude.setText(String.format(Locale.getDefault(), getResources().getString(R.string.text_gps_format_latitude), longitude > 0 ? "E" : "W", Math.abs(longitude)));
                tvLongitude.setTextColor(getColor(gnssData.timeAbs > 0d? R.color.green: R.color.red));
            }
        }

        TextView tvGPS = findViewById(R.id.tvGPS);
        if (tvGPS != null) {
            if (!isGPSSatFix)
                tvGPS.setText(R.string.text_state_unavailable);
            else {
                // The combined line fills four format arguments: latitude letter and magnitude,
                // then longitude letter and magnitude.
                tvGPS.setText(String.format(Locale.getDefault(), getResources().getString(R.string.text_gps_format_coordinates), latitude > 0 ? "N" : "S", Math.abs(latitude), longitude > 0 ? "E" : "W", Math.abs(longitude)));
                tvGPS.setTextColor(getColor(gnssData.timeAbs > 0d? R.color.green: R.color.red));
            }
        }

        TextView tvAltitude = findViewById(R.id.tvAltitude);
        if (tvAltitude != null) {
            if (!isGPSSatFix)
                tvAltitude.setText(R.string.text_state_unavailable);
            else {
                tvAltitude.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_altitude), gnssData.altitude));
                tvAltitude.setTextColor(getColor(gnssData.timeAbs > 0d? R.color.green: R.color.red));
            }
        }

        TextView tvSpeed = findViewById(R.id.tvSpeed);
        if (tvSpeed != null) {
            // Speed, accuracy, step and time need both a fix and a nonzero timeAbs, unlike the
            // coordinate and altitude fields, which need only a fix.
            if (!isGPSSatFix || (gnssData.timeAbs==0d))
                tvSpeed.setText(R.string.text_state_unavailable);
            else
                tvSpeed.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_speed), gnssData.speed));
        }

        TextView tvAccuracy = findViewById(R.id.tvAccuracy);
        if (tvAccuracy != null) {
            if (!isGPSSatFix || (gnssData.timeAbs==0d))
                tvAccuracy.setText(R.string.text_state_unavailable);
            else
                tvAccuracy.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_accuracy), gnssData.accuracy));
        }

        TextView tvStep = findViewById(R.id.tvStep);
        if (tvStep != null) {
            if (!isGPSSatFix || (gnssData.timeAbs==0d))
                tvStep.setText(R.string.text_state_unavailable);
            else
                tvStep.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_step), gnssData.step));
        }


        TextView tvStepAcc = findViewById(R.id.tvStepAcc);
        if (tvStepAcc != null) {
            if (!isGPSSatFix || (gnssData.timeAbs==0d))
                tvStepAcc.setText(R.string.text_state_unavailable);
            else
                tvStepAcc.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_stepacc), gnssData.step, gnssData.accuracy));
        }

        TextView tvSatellites = findViewById(R.id.tvSatellites);
        // The satellite counter is shown whether or not there is a fix.
        if (tvSatellites != null)
            tvSatellites.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_counter), gnssData.counter));

        TextView tvDateTime = findViewById(R.id.tvDateTime);
        if (tvDateTime != null) {
            if (!isGPSSatFix || (gnssData.timeAbs==0d))
                tvDateTime.setText(R.string.text_state_unavailable);
            else {
                // timeAbs is cast to long and read as milliseconds since the epoch, which drops
                // any fraction, and is then formatted in UTC.
                Date date = new Date((long) gnssData.timeAbs);
                tvDateTime.setText(timeFormat.format(date));
            }
        }

        TextView tvIgnRideCounter = findViewById(R.id.tvIgnRideCounter);
        // The ride counters are written without any fix check.
        if (tvIgnRideCounter != null)
            tvIgnRideCounter.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_counter), gnssData.rideCounter));

        TextView tvIgnCounter = findViewById(R.id.tvIgnCounter);
        if (tvIgnCounter != null)
            tvIgnCounter.setText(String.format(Locale.getDefault(), getResources().getString(R.string.rt_gps_format_counter_totalride), gnssData.counter, gnssData.rideCounter));
    }

    public final void setupLayout() {
        // setContentView creates fresh views, so the typeface is applied again to each id below on
        // every rebuild.
        setContentView(R.layout.gnss);

        // Шрифты на весь интерфейс
        LauncherUtils.applyTextViewState(this, R.id.tvText, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText1, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvLatitude, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText2, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvLongitude, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText3, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvGPS, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText4, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvAltitude, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText5, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvSpeed, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText6, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvAccuracy, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText7, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvStepAcc, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText8, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvStep, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText9, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvSatellites, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText10, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvDateTime, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText11, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvLongPassed, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText12, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvPassed, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText13, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvIgnRideCounter, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvText14, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tvIgnCounter, false, typeface);
        // The four buttons get the same typeface call as the text views.
        LauncherUtils.applyTextViewState(this, R.id.ibReset, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.ibResetLongRun, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.ibLocation, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.ibPause, false, typeface);

        // Fills the newly inflated views from the current gnssData, so a rebuild shows the values
        // already held.
        updateValues();

        // Полноэкранный режим
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is read on each rebuild, so a changed fullscreen setting takes effect on
        // the next resume.
        if (prefs.getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Отключение автоматического отключения экрана
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout from the existing gnssData, so the values carry over the
        // configuration change.
        setupLayout();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume rebuilds the layout and refreshes the shown values from gnssData.
        setupLayout();
    }

}

/*
 * Shows detailed weather for the position passed in the launch intent and lets a click start a
 * weather download. onCreate registers timeReceiver with the system for battery, time-tick and
 * date broadcasts and weatherReceiver with LocalBroadcast for two local actions. It then restores
 * location and weatherData from the intent's "gnss" and "weatherCondition" bundles. onResume and
 * configuration changes call setupLayout, which inflates the layout, styles its text views and
 * fills them through updateWeatherViews and updateProgress from the current fields. onClick points
 * weatherData at location and runs an ActivityTask on a one-off background thread with a
 * main-looper Handler, and onDestroy unregisters both receivers.
 */
package ru.dradatra.mycarlauncher;

import broadcast.LocalBroadcast;

import tasks.ActivityTask;

import app.launcher.RideStats;
import app.launcher.LauncherUtils;
import app.launcher.WeatherData;
import app.launcher.WeatherReceiver;
import app.launcher.WeatherTask;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import compat.ColorHelper;

public class WeatherActivity extends Activity {
    /**
     * The starting progress mode; updateProgress treats it, like any mode other than 2 to 5, as
     * idle.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Restored from the intent in onCreate; its position is pointed at location when a download
     * starts.
     */
    public final WeatherData weatherData = new WeatherData();
    /**
     * Coordinates from the "gnss" extra; both must be non-zero for onClick to start a download,
     * and they also feed the coordinate line.
     */
    public final RideStats location = new RideStats();

    public Typeface typeface;

    /**
     * updateProgress does not write these fields. setupLayout repaints status_info from them, so a
     * rebuild shows whatever they hold, which starts as idle at 0 of 100.
     */
    public int progressMode = DEFAULT_MODE, progressValue = 0, progressMax = 100;
    public final void updateProgress(int progressMode, int progressValue, int progressMax) {
    	TextView tv = findViewById(R.id.status_info);
    	String txt;
        int textColor = R.color.black;
    	// Example: a value of 30 out of 120 gives 25.0 percent. Because the division is in float,
    	// a progressMax of 0 does not throw; percent becomes infinite or NaN instead.
    	float percent = progressValue * 100.0f / progressMax;
    	
    	switch (progressMode) {
    	// Mode 3 is teal up to and including 25 percent and black above it; mode 2 is always
    	// green, and every other mode stays black.
    	case 3:
    		txt = String.format(Locale.getDefault(), getResources().getString(R.string.weather_update_in_progress), percent);
    		if (percent <= 25.0) textColor = R.color.teal;
    		break;
    	case 2:
    		txt = String.format(Locale.getDefault(), getResources().getString(R.string.weather_in_progress), percent);
    		textColor = R.color.green;
    		break;
    	case 4:
    		txt = String.format(Locale.getDefault(), getResources().getString(R.string.weather_load_complete), percent);
    		break;
    	case 5:
    		txt = String.format(Locale.getDefault(), getResources().getString(R.string.weather_update_error), percent);
    		break;
    	default:
    		txt = String.format(Locale.getDefault(), getResources().getString(R.string.weather_idle), percent);
    	}
    	// The text is built even when the layout has no status_info view; only the write is
    	// skipped.
    	if (null != tv) {
			tv.setText(txt);
			tv.setTextColor(ColorHelper.getColor(getApplicationContext(), textColor));
		}
    }
    
	/**
	 * The int argument tells the system-broadcast receiver (0) apart from the local one (1),
	 * matching how onCreate registers them.
	 */
	public final WeatherReceiver timeReceiver = new WeatherReceiver(this, 0);
	
	public final WeatherReceiver weatherReceiver = new WeatherReceiver(this, 1);
	
	public final void updateWeatherViews() {
            TextView tv;
            // The error view is written only when weatherJson starts with the error prefix;
            // otherwise it is left untouched.
            if (weatherData.weatherJson.startsWith("ERROR: ")) {
                tv = findViewById(R.id.weatherError);
                if (null != tv) tv.setText(weatherData.getErrorMessage());
            }

                tv = findViewById(R.id.city);
                if (null != tv) {
                    // An empty city selects the city_na string instead of the formatted city and
                    // temperature.
                    if (weatherData.city.isEmpty()) tv.setText(R.string.city_na);
                    else tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.city_fmt),
                            weatherData.city,
                            weatherData.temperature
                    ));
                }

                tv = findViewById(R.id.sunTimes);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.sun_times),
                            WeatherData.formatTime(weatherData.sunrise + weatherData.timezone),
                            WeatherData.formatTime(weatherData.sunset + weatherData.timezone)
                    ));

                tv = findViewById(R.id.tempMax);
                if (null != tv) {
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.temp_max),
                            weatherData.tempMax,
                            weatherData.tempMin
                    ));
                }

                tv = findViewById(R.id.tempFeels);
                if (null != tv) {
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.temp_feels),
                            weatherData.tempFeels
                    ));
                }
                // tempData repeats max, min and feels-like in one view, so a layout can use it
                // instead of the separate tempMax and tempFeels views.
                tv = findViewById(R.id.tempData);
                if (null != tv) {
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.temp_data),
                            weatherData.tempMax,
                            weatherData.tempMin,
                            weatherData.tempFeels
                    ));
                }

                tv = findViewById(R.id.wpressure);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_pressure_fmt),
                            weatherData.pressure
                    ));

                tv = findViewById(R.id.whumidity);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_humidity_fmt),
                            weatherData.humidity
                    ));

                tv = findViewById(R.id.wwind);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_wind_fmt),
                            weatherData.windSpeed,
                            weatherData.getWindDirection()
                    ));

                // weatherSummary likewise combines the pressure, humidity and wind that the three
                // views above show separately.
                tv = findViewById(R.id.weatherSummary);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_summary_fmt),
                            weatherData.pressure,
                            weatherData.humidity,
                            weatherData.windSpeed,
                            weatherData.getWindDirection()
                    ));

                tv = findViewById(R.id.weatherCondition);
                if (null != tv) {
                    if (weatherData.condition.isEmpty()) tv.setText(R.string.condition_na);
                    else tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_condition_fmt),
                            LauncherUtils.capitalize(weatherData.condition),
                            weatherData.formatVisibility(getResources().getString(R.string.visibility),
                                                        getResources().getString(R.string.visibility_more_km))
                    ));
                }

                // Hemisphere letters and magnitudes both come from location; a coordinate of
                // exactly 0.0 gets S or W.
                tv = findViewById(R.id.weatherCoord);
                if (null != tv)
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.nav_info_fmt),
                            location.latitude > 0.0 ? "N" : "S", Math.abs(location.latitude),
                            location.longitude > 0.0 ? "E" : "W", Math.abs(location.longitude)
                    ));

    }
	
	public void onClick(View view) {
		TextView errorTV = findViewById(R.id.weatherError);
		// Each click makes a new single-thread executor and a Handler bound to the main thread,
		// and both are handed to the background task.
		ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
		Handler operationHandler = new Handler(Looper.getMainLooper());
		
		// A coordinate of exactly 0.0 on either axis counts as no position and shows no_gnss_data
		// instead of starting a download.
		if (location.latitude != 0.0 
				&& location.longitude != 0.0)  {
			String progress = getString(R.string.weather_start_get_coords);
			// WeatherTask runs on the UI thread with the start-of-download text before the
			// background work is queued.
			runOnUiThread(new WeatherTask(this, progress, 0));
			
			// This assigns the same RideStats object, not a copy, so later changes to location
			// show through weatherData.position.
			weatherData.position = location;
			// Task code 4 runs on the background thread with this activity and the Handler.
			updateExecutor.execute(new ActivityTask(this, operationHandler, 4));

		}
		else
			if (null != errorTV) errorTV.setText(R.string.no_gnss_data);
		// A queued task still runs; the thread ends after it.
		updateExecutor.shutdown();
        return;
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
  		setupLayout();
    }
	
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which first runs later in setupLayout, called from
		// onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The regular font, applied to every text view in setupLayout.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    // Time-tick broadcasts reach only receivers registered in code, as this one is.
	    intFilter.addAction(Intent.ACTION_TIME_TICK);
		intFilter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeReceiver, intFilter);
		
		intFilter = new IntentFilter();
        intFilter.addAction("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
        intFilter.addAction("ru.dradatra.mycarlauncher.GNSS_MESSAGE");
        LocalBroadcast.getInstance(this).registerReceiver(weatherReceiver, intFilter);
		
		Bundle positionBundle;
		// Both extras are optional, and missing ones leave location and weatherData at their
		// defaults.
		if (null != (positionBundle = getIntent().getBundleExtra("gnss"))) {
			location.fromBundle(positionBundle);
		}
        // initialize weather data
        Bundle weatherExtra;
        if (null != (weatherExtra = getIntent().getBundleExtra("weatherCondition"))) {
            weatherData.restoreState(weatherExtra);
        }
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		// Matches the two registrations in onCreate, using the same receiver instances.
		unregisterReceiver(timeReceiver);
		LocalBroadcast.getInstance(this).unregisterReceiver(weatherReceiver);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public final void onPause() {
		// Only the superclass behaviour runs, so both receivers stay registered while paused,
		// until onDestroy.
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();
		
		// Rebuilds the view tree on every resume so the views reflect the current fields.
		setupLayout();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void setupLayout() {
		// Comes before the styling and update calls, which look views up in the new tree.
		setContentView(R.layout.layout_weather_activity);

        LauncherUtils.applyTextViewState(this, R.id.city, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.date, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherTitle, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherSummary, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.wpressure, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.whumidity, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.wwind, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.sunTimes, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherCoord, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherCondition, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherTitle, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tempMax, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tempData, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherError, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.tempFeels, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.status_info, false, typeface);
        LauncherUtils.applyTextViewState(this, R.id.weatherHint, false, typeface);

  		// Weather views are filled first, then the status line from the stored progress fields and
  		// the date from LauncherUtils.
  		updateWeatherViews();
        updateProgress(progressMode, progressValue, progressMax);
        TextView tv = findViewById(R.id.date);
        if (null != tv) tv.setText(LauncherUtils.currentDateString());


        // Fullscreen follows the default shared preference "fullscreen", which counts as false
        // when unset.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
  		// Keeps the display on while this activity is visible; onResume adds the same flag after
  		// calling setupLayout.
  		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

}

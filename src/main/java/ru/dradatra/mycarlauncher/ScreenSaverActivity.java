/*
 * Runs a full-screen screen saver that shows the time, date, ride headline values, the current
 * track, battery, Bluetooth state, weather and a notification line, and closes when clicked.
 * onCreate builds the status helpers and registers two ScreenSaverReceiver instances: one with the
 * system for screenSaverFilter, the other with LocalBroadcast for localFilter. It then loads GNSS,
 * weather and notification data from the launching intent's extras. onResume and configuration
 * changes call setupLayout, which inflates the layout, styles each text view, reloads headline and
 * track values from LauncherUtils and runs every update method over the public fields. Most update
 * methods skip views the current layout lacks, and onDestroy unregisters both receivers.
 */
package ru.dradatra.mycarlauncher;

import format.BatteryFormatter;

import broadcast.LocalBroadcast;

import app.launcher.BluetoothStatusIcon;
import app.launcher.RideStats;
import app.launcher.ScreenSaverReceiver;
import app.launcher.LauncherUtils;
import app.launcher.WeatherData;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenSaverActivity extends Activity {
	
	public BluetoothStatusIcon bluetoothStatus;	// Bluetooth connection status text and color
	public BatteryFormatter batteryFormatter;			// battery status texts and color
	
	/**
	 * Static, so every instance shares it; it is registered with the system for screenReceiver in
	 * onCreate and covers date change, battery change and the two Bluetooth adapter actions.
	 */
	public final static IntentFilter screenSaverFilter = new IntentFilter();
    static {
		screenSaverFilter.addAction(Intent.ACTION_DATE_CHANGED);
		screenSaverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		screenSaverFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		screenSaverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

	/**
	 * Matched only by broadcasts sent through LocalBroadcast, where localReceiver is registered;
	 * its five actions cover weather completion, GNSS messages, track metadata, and notifications
	 * posted and removed.
	 */
	public final static IntentFilter localFilter = new IntentFilter();
    static {
		localFilter.addAction("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
		localFilter.addAction("ru.dradatra.mycarlauncher.GNSS_MESSAGE");
        localFilter.addAction("ru.dradatra.mycarlauncher.METADATA");
        localFilter.addAction("ru.dradatra.mycarlauncher.NOTIFICATION_POSTED");
        localFilter.addAction("ru.dradatra.mycarlauncher.NOTIFICATION_REMOVED");
    }
	
	/**
	 * Filled from the "gnss" intent extra in onCreate when present; its rideCounter decides
	 * whether info_sub2 shows the second value or the na string.
	 */
	public final RideStats gnssData = new RideStats();			// GNSS parameters
	public final WeatherData weatherData = new WeatherData();	// weather data
	/**
	 * Taken from the "notification" extra, so it is null when that extra is absent; setupLayout
	 * writes it to notifyStrip as it is.
	 */
	public String notificationText;								// notification text
	
	/**
	 * Light font loaded from assets in onCreate and passed to applyTextViewState for every text
	 * view in setupLayout.
	 */
	public Typeface typeface;
	public String trackTitle = "", trackArtist = "";						// метаданные трека
	public String headline = "", firstValue = "", secondValue = "";		// заголовок и значения
	public String firstUnit = "", secondUnit = "";							// единицы измерения значений
	/**
	 * When true, trackArtist loses its play marker and track_pretty gains a paused tag;
	 * setupLayout sets it to the inverse of LauncherUtils.lastPlaying.
	 */
	public boolean paused = false;											// флаг паузы 

	/**
	 * Both battery lines share the formatter's accent colour, which must be a colour resource id
	 * because it goes through getColor.
	 */
	public final void updateBatteryViews() {
		// The extended text goes to status_info and the short text to satellite_info, and each
		// view is skipped when the current layout lacks it.
		TextView tv = findViewById(R.id.status_info);
		if (null != tv) {
			tv.setText(batteryFormatter.formatExtended(getResources()));
			tv.setTextColor(getResources().getColor(batteryFormatter.getColorRes(), null));
		}
		tv = findViewById(R.id.satellite_info);
		if (null != tv) {
			tv.setText(batteryFormatter.formatShort(getResources()));
			tv.setTextColor(getResources().getColor(batteryFormatter.getColorRes(), null));
		}
	}

	
	/**
	 * From API 31, without the connect permission a fixed brown text replaces the status, so the
	 * status object is not read in that case.
	 */
	public final void updateBluetoothView() {
		TextView tv = findViewById(R.id.bt_state);
		if (tv == null) return;
		// Bluetooth status needs the connect permission, which exists from API 31 on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
			// Both values are resource ids: a string id used directly for the text and a colour id
			// resolved here.
			tv.setText(bluetoothStatus.getStatusTextRes());
			tv.setTextColor(getResources().getColor(bluetoothStatus.getConnectionIconRes(), null));
		} else {
			tv.setText(R.string.bluetooth_not_granted);
			tv.setTextColor(getResources().getColor(R.color.brown, null));
		}
	}
	
	public final void updateDateViews() {
		TextView tv;
		
		// The three date lines differ: a medium date and the full weekday name, both fixed to US
		// English whatever the device language, then LauncherUtils' own date string. Each is
		// computed at call time, so the views change only when this method runs again.
		tv = findViewById(R.id.date);
        if (null != tv) {
        	DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            tv.setText(df.format(new Date()));
        }
        
        tv = findViewById(R.id.date_sub);
        if (null != tv) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
            tv.setText(sdf.format(new Date()));
        }
        
		tv = findViewById(R.id.date_sub2);
		if (null != tv) tv.setText(LauncherUtils.currentDateString());
		
	}
	
	public final void updateHeadlineViews() {
		// headline, firstValue and firstUnit are shown as given, with units_fmt joining a value to
		// its unit.
		TextView tv = findViewById(R.id.headline);
		if (null != tv) tv.setText(headline);
		
		tv = findViewById(R.id.info_sub);
		if (null != tv) tv.setText(String.format(getResources().getString(R.string.units_fmt), firstValue, firstUnit));
		
		tv = findViewById(R.id.info_sub2);
		if (null != tv) {
			// Without a recorded ride the second value is replaced by the na string, so
			// secondValue and secondUnit are shown only when rideCounter is above zero.
			if (gnssData.rideCounter > 0)
				tv.setText(String.format(getResources().getString(R.string.units_fmt), secondValue, secondUnit));
			else
				tv.setText(R.string.na);
		}
	}

	public final void updateTrackViews() {
		TextView tv = findViewById(R.id.trackTitle);
		if (null != tv) tv.setText(trackTitle);
		
		tv = findViewById(R.id.trackArtist);
		if (null != tv) {
			String text = trackArtist;
			// The play string is appended only when there is an artist and playback is not paused;
			// for artist A while playing, the view reads A, a space, then the play string.
			if (! text.isEmpty() && ! paused) text += " " + getResources().getString(R.string.play);
			tv.setText(text);
		}
        
        tv = findViewById(R.id.track_pretty);
        if (null != tv) {
	        // Example: title T, artist A and paused gives "T - A [paused]"; with an empty artist
	        // only the title is shown, and the paused tag is dropped even when paused.
	        String text = trackTitle;
	        if (! trackArtist.isEmpty()) {
	        	text += " - " + trackArtist;
		        if (paused) text += " [paused]";
	        }
	        tv.setText(text);
        }		
	}
	
	/**
	 * Must run after onCreate has set typeface, bluetoothStatus and batteryFormatter, because the
	 * update calls below dereference them. setContentView replaces the whole view tree, so every
	 * view is restyled and refilled here.
	 */
	public final void setupLayout() {
		// Must come first, because every findViewById below and in the update methods looks views
		// up in this freshly inflated tree.
		setContentView(R.layout.layout_screensaver);
		
		// setup common UI elements
		LauncherUtils.applyTextViewState(this, R.id.time, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.date, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.date_sub2, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.date_sub, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.headline, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.info_sub, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.info_sub2, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.notifyStrip, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.trackTitle, true, typeface);
		LauncherUtils.applyTextViewState(this, R.id.trackArtist, true, typeface);
        LauncherUtils.applyTextViewState(this, R.id.track_pretty, true, typeface);
		LauncherUtils.applyTextViewState(this, R.id.status_info, true, typeface);
		LauncherUtils.applyTextViewState(this, R.id.weatherInfo, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.weatherData, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.weatherData2, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.satellite_info, false, typeface);
		LauncherUtils.applyTextViewState(this, R.id.bt_state, false, typeface);

		// These flags hide the status bar, keep the display on while this activity is visible and
		// hide the navigation bar; they are set again on every rebuild.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		updateDateViews();		
		// Headline and track fields are reloaded from the last values kept in LauncherUtils, overwriting
		// whatever broadcasts set since the previous rebuild.
		headline = LauncherUtils.lastSpeed;
		firstUnit = LauncherUtils.lastRideDistance;
		firstValue = LauncherUtils.lastRideTime;
		updateHeadlineViews();

		// update track info
		trackTitle = LauncherUtils.lastTitle;
        trackArtist = LauncherUtils.lastArtist;
		paused = ! LauncherUtils.lastPlaying;
		updateTrackViews();
		
		updateBatteryViews();
		updateWeatherViews();
        updateBluetoothView();

		// notifyStrip is refilled from the field, so its text survives a layout rebuild.
		TextView tv = findViewById(R.id.notifyStrip);
		if (null != tv) {
			tv.setText(notificationText);
		}

    }

	public final void updateWeatherViews() {
		// layouts without the second weather line show everything in two views
		boolean weatherSingle = findViewById(R.id.weatherData2) == null;
		TextView tv;
		
 		// In the single layout, weatherInfo carries the city, capitalised condition and
 		// visibility, while weatherData carries temperature, pressure, humidity, wind speed and
 		// direction.
 		if (weatherSingle) {
			tv = findViewById(R.id.weatherInfo);
			// An empty city means no weather has been loaded, and it blanks each weather view.
			if (weatherData.city.isEmpty()) tv.setText("");
			else
				tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_info_fmt),
						weatherData.city, LauncherUtils.capitalize(weatherData.condition),
						weatherData.formatVisibility(getResources().getString(R.string.visibility),
						getResources().getString(R.string.visibility_more_km))
				));

			tv = findViewById(R.id.weatherData);
			// Stops here when the layout has no weatherData view either.
			if (tv == null) return;
			if (weatherData.city.isEmpty()) tv.setText("");
			else
				tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_data_fmt),
						weatherData.temperature, weatherData.pressure, weatherData.humidity, weatherData.windSpeed,
						weatherData.getWindDirection()
				));
		}
		else {
			// In the split layout the same data spreads over three views: city with temperature,
			// then condition with visibility, then pressure, humidity and wind.
			tv = findViewById(R.id.weatherInfo);
			if (weatherData.city.isEmpty()) tv.setText("");
			else
				tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.city_fmt),
						weatherData.city, weatherData.temperature
				));

			tv = findViewById(R.id.weatherData);
			if (tv != null) {
				if (weatherData.city.isEmpty()) tv.setText("");
				else
					tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_extra),
							LauncherUtils.capitalize(weatherData.condition),
							weatherData.formatVisibility(getResources().getString(R.string.visibility),
							getResources().getString(R.string.visibility_more_km))
					));
			}

			tv = findViewById(R.id.weatherData2);
			if (tv == null) return;
			if (weatherData.city.isEmpty()) tv.setText("");
			else
				tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.weather_data2_fmt),
						weatherData.pressure, weatherData.humidity, weatherData.windSpeed,
						weatherData.getWindDirection()
				));
		}
	}

	/**
	 * Both receivers get this activity; the second argument is 0 for the one registered for system
	 * broadcasts and 1 for the local one, as onCreate registers them.
	 */
	public final ScreenSaverReceiver screenReceiver = new ScreenSaverReceiver(this, 0);
	
	public final ScreenSaverReceiver localReceiver = new ScreenSaverReceiver(this, 1);
	
	/**
	 * Any view wired to this handler closes the screen saver.
	 */
	public void onClick(View view) {
		finish();
        return;
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the whole layout so the view tree matches the new configuration; fields other
        // than the headline and track values carry over unchanged.
        super.onConfigurationChanged(newConfig);
  		setupLayout();
    }
	
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before screenReceiver is registered, which may hand it the battery state that
		// the system holds at once.
		bluetoothStatus = new BluetoothStatusIcon(getApplicationContext(), R.color.default_text);
		batteryFormatter = new BatteryFormatter(R.color.default_text);
        // install receiver for system broadcasts
		registerReceiver(screenReceiver, screenSaverFilter);
		// install receiver for local broadcasts
		LocalBroadcast.getInstance(getApplicationContext()).registerReceiver(localReceiver, localFilter);
		// initialize GNSS coordinates
		Bundle positionBundle;
		// Both extras are optional, and without them gnssData and weatherData keep their defaults.
		if (null != (positionBundle = getIntent().getBundleExtra("gnss"))) {
			gnssData.fromBundle(positionBundle);
		}
		// initialize weather data
		Bundle weatherExtra;
		if (null != (weatherExtra = getIntent().getBundleExtra("weatherCondition"))) {
			weatherData.restoreState(weatherExtra);
		}
		// notification text
		notificationText = getIntent().getStringExtra("notification");


		// Only the light font is kept in typeface, loaded once per activity instance.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
		Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		// Unregisters the same receiver instances that onCreate registered, before the superclass
		// teardown.
		unregisterReceiver(screenReceiver);
		LocalBroadcast.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
		
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so each resume rebuilds the views and reloads
		// the headline and track values from LauncherUtils.
		setupLayout();
	}
	
	
}

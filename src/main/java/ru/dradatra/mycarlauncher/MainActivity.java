/*
 * Runs a car launcher home screen that shows the date, ride statistics, weather, battery and
 * Bluetooth status, and the state of one music player app, and turns taps into media keys or
 * launches of other screens. onCreate asks for location and Bluetooth permissions, binding
 * GNSSService once one is granted. It also opens the screen saver, registers both broadcast
 * receivers, reads preferences and connects to media sessions. onResume and onConfigurationChanged
 * rebuild the layout with setupLayout and then refill every view with refreshUi; the refill must
 * follow the rebuild because every update looks its views up by id and skips absent ones. Media
 * data flows from connectMediaSessions through findMusicController into updateMetadata and
 * updatePlaybackState, which redraw the views and resend a METADATA broadcast. The many public
 * fields are state shared with the helper objects that are built with this activity as an
 * argument.
 */
package ru.dradatra.mycarlauncher;

import broadcast.LocalBroadcast;

import format.BatteryFormatter;

import app.launcher.ActiveSessionsListener;
import app.launcher.AppBroadcastReceiver;
import app.launcher.AppListAdapter;
import app.launcher.BluetoothStatusIcon;
import app.launcher.LauncherItemClickListener;
import app.launcher.LauncherUtils;
import app.launcher.MainActivityTask;
import app.launcher.MediaCallback;
import app.launcher.MessengerConnection;
import app.launcher.NotificationHelper;
import app.launcher.RideStats;
import app.launcher.UiHandler;
import app.launcher.WeatherData;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import compat.PermissionCompat;
import compat.PermissionCompat31;
import compat.PermissionCompat32;

import resources.DrawableLoader;

// main activity
public class MainActivity extends Activity
{
    /**
     * Static, so every instance registers the same set: battery, date and two Bluetooth adapter
     * actions, handed to registerReceiver in onCreate and dropped in onDestroy.
     */
    public static final IntentFilter systemFilter = new IntentFilter();
    /**
     * Actions delivered through LocalBroadcast rather than the system, filled in the static block
     * below and registered with localReceiver in onCreate.
     */
    public static final IntentFilter localFilter;

    static {
        systemFilter.addAction("android.intent.action.BATTERY_CHANGED");
        systemFilter.addAction("android.intent.action.DATE_CHANGED");
        systemFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        systemFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        localFilter = new IntentFilter();
        localFilter.addAction("ru.dradatra.mycarlauncher.LONGRUN_RESET");
        localFilter.addAction("ru.dradatra.mycarlauncher.ODOMETER_RESET");
        localFilter.addAction("ru.dradatra.mycarlauncher.PAUSE_RIDE");
        localFilter.addAction("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
        localFilter.addAction("ru.dradatra.mycarlauncher.GNSS_MESSAGE");
        localFilter.addAction("ru.dradatra.mycarlauncher.NOTIFICATION_POSTED");
        localFilter.addAction("ru.dradatra.mycarlauncher.NOTIFICATION_REMOVED");
        localFilter.addAction("WEATHER_UPDATE_OPERATION_COMPLETE_MAINWINDOW");
    }

    /**
     * The only layout this activity sets; setupLayout passes it to setContentView on every resume
     * and configuration change.
     */
    public final int layoutId = R.layout.layout1;

    // weather service's data
    public final WeatherData weatherData = new WeatherData();
    // receivers
    public final AppBroadcastReceiver systemReceiver = new AppBroadcastReceiver(this, 0);
    /**
     * Both receivers get this activity and a distinct int; the system one is registered with the
     * platform and the local one with LocalBroadcast, and onDestroy unregisters both.
     */
    public final AppBroadcastReceiver localReceiver = new AppBroadcastReceiver(this, 1);
    /**
     * Ride values read by updateRideViews, and packed with toBundle under the "gnss" extra for the
     * screen saver, the GNSS screen and the weather screen.
     */
    public final RideStats rideStats = new RideStats();

    /**
     * Non-null once bind has run, which is how bind refuses a second binding; onDestroy unbinds it
     * and sets it back to null.
     */
    public MessengerConnection serviceConnection;
    /**
     * Loaded from the "fullscreen" preference and flipped by the menu result; applyFullscreen
     * rereads the preference, so the preference, not this field, is what counts.
     */
    public boolean fullscreen = false;
    /**
     * Persisted under "musicbar"; decides whether updateMusicBar shows the collapsed music bar.
     */
    public boolean musicBarVisible = true;

    // media session manager
    public MediaSessionManager sessionManager;
    // notification listener component used to access media sessions
    public ComponentName listenerComponent;
    //
    public PlaybackState playbackState = null;
    // current music player
    public MediaController mediaController;
    // Callback for the media session
    public final MediaCallback mediaCallback = new MediaCallback(this);
    // track duration
    public long trackDuration = 0;
    // playback position
    public long playbackPosition = 0;
    // are we playing music ?
    public boolean playing = false;

    // Track information
    public String notification;
    /**
     * The display fields hold what the views show, including the no-title and no-artist
     * placeholder strings, while trackTitle and trackArtist stay empty unless real metadata
     * arrived; updateMetadata compares both sets to decide whether anything changed.
     */
    public String displayTitle = "";
    public String displayArtist = "";
    public String displayText = "";
    //
    public String trackTitle = "";
    public String trackArtist = "";

    // app list adapter
    public AppListAdapter adapter;
    // list of applications
    public ArrayList appList;
    /**
     * Set in onCreate and used to resolve the quick launch slots.
     */
    public PackageManager packageManager;
    //
    public Handler handler;
    // task run after 5 minutes without user interaction
    public MainActivityTask hideTask;

    /**
     * Assigned in onCreate; applyFullscreen and the menu results read and write it, so neither may
     * run before onCreate.
     */
    public SharedPreferences pref;

    // media session listener
    public final ActiveSessionsListener sessionsListener = new ActiveSessionsListener(this);

    // local broadcaster
    public LocalBroadcast lbc;

    // bluetooth status icon
    public BluetoothStatusIcon bluetoothIcon;

    /**
     * Created in onCreate with a red default colour; updateBatteryViews needs it non-null.
     */
    public BatteryFormatter batteryFormatter;

    // messenger to the service
    public Messenger serviceMessenger = null;
    // messenger receiving replies from the service
    public Messenger clientMessenger = null;

    /**
     * The regular font loaded in onCreate, passed to the app list adapter and to every
     * applyTextViewState call in setupLayout.
     */
    public Typeface typeface = null;

    // binds GnssService to current activity
    public final void bind() {

        // Each granted permission calls this; the one connection is kept and unbound in onDestroy.
        if (serviceConnection != null)
            return;
        // Replies from the service are handled on the main looper, so the handler may touch views.
        clientMessenger = new Messenger(new UiHandler(Looper.getMainLooper()));
        serviceConnection = new MessengerConnection(this);

        // create GnssService's Intent
        Intent serviceIntent = new Intent(MainActivity.this, GNSSService.class);
        // From API 26 the service is started through NotificationHelper.launchForegroundService,
        // before that with a plain startService; being started as well as bound, it keeps running
        // after unbinding until the QUIT command stops it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.launchForegroundService(MainActivity.this, serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // A failed bind only shows a toast; serviceConnection stays set, so later calls to bind do
        // not try again.
        if (!bindService(new Intent(MainActivity.this, GNSSService.class), serviceConnection, BIND_AUTO_CREATE)) {
            Toast.makeText(MainActivity.this, "Service failure", Toast.LENGTH_SHORT).show();
        }
    }

    // sends a message with the given code to the service
    public static void sendToService(MainActivity activity, int what) {
        // The message carries only the code; serviceMessenger starts as null, so calling this
        // before it has been set throws a NullPointerException, while a RemoteException is only
        // printed.
        Message msg = Message.obtain(null, what);
        try {
            activity.serviceMessenger.send(msg);
        }  catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // binds the service if the permission is granted, otherwise explains or requests it
    public final void fetchPermission(String p, String explain) {

        // An already granted permission binds at once, so each of the three requests in onCreate
        // may call bind; only the first takes effect.
        if (checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {

            // initialize Gnss system using associated Service
            bind();

        } else {
            // Picks how to ask for the rationale: POST_NOTIFICATIONS below API 33 never shows one,
            // API 32 and up use PermissionCompat32, API 31 uses PermissionCompat31 and older APIs
            // PermissionCompat. For example, ACCESS_FINE_LOCATION on API 30 goes to
            // PermissionCompat.shouldShowRationale.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", p) ? false
                    : sdk >= Build.VERSION_CODES.S_V2 ? PermissionCompat32.shouldShowRationale(this, p)
                    : sdk == Build.VERSION_CODES.S ? PermissionCompat31.shouldShowRationale(this, p)
                    : PermissionCompat.shouldShowRationale(this, p)) {
                // When a rationale is due only the explanation toast is shown and nothing is
                // requested on this call.
                Toast.makeText(this, explain, Toast.LENGTH_LONG).show();
            }

            // request permission
            else {
                // Screens the single permission before requesting it: an empty name throws
                // IllegalArgumentException, and POST_NOTIFICATIONS below API 33 puts index 0 in
                // the set.
                String[] strings = new String[]{p};
                HashSet<Integer> set = new HashSet<>();
                if (TextUtils.isEmpty(strings[0]))
                {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(strings) + " must not contain null or empty values");
                }
                if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(strings[0], "android.permission.POST_NOTIFICATIONS"))
                {
                    set.add(0);
                }
                // With one permission the set holds 0 or 1 entries; with 1, for example
                // POST_NOTIFICATIONS on API 31, the length is 1 - 1 = 0 and the method returns
                // without a request, and with 0 the original array is kept.
                int sizeRemoveNull = set.size();
                String[] newStrings = sizeRemoveNull > 0 ? new String[1 - sizeRemoveNull] : strings;
                if (sizeRemoveNull > 0) {
                    if (sizeRemoveNull == 1)
                        return;
                    if (!set.contains(0))
                        newStrings[0] = strings[0];
                }
                // Code 99 is the one onRequestPermissionsResult handles.
                PermissionCompat.requestPermissions(this, strings, 99);
            }
        }
    }

    public final void sendMetadataBroadcast() { // send inter-app broadcast of music metadata

        // Carries the real track title and artist, which are empty when no usable metadata exists,
        // never the placeholders shown on screen.
        Intent intent = new Intent("ru.dradatra.mycarlauncher.METADATA");
        intent.putExtra("title", trackTitle);
        intent.putExtra("artist", trackArtist);
        intent.putExtra("is_playing", playing);

        // After the broadcast the same values are kept in LauncherUtils: the title as
        // lastTitle, the artist as lastArtist and the playing flag as lastPlaying.
        LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(intent);

        // keep last track info
        LauncherUtils.lastTitle = trackTitle;
        LauncherUtils.lastArtist = trackArtist;
        LauncherUtils.lastPlaying = playing;
    }

    // applies visibility for player screen
    public final void updateMusicBar() {

        // The expanded player is always hidden here, so each call collapses it; only the music
        // bar's visibility follows musicBarVisible.
        View musicPlayer = findViewById(R.id.musicBarPlayer);
        if (musicPlayer != null)
            musicPlayer.setVisibility(View.GONE);

        View musicBarText = findViewById(R.id.musicBar);
        if (musicBarText != null)
            musicBarText.setVisibility(this.musicBarVisible ? View.VISIBLE : View.GONE);

    }

    // start screen saver
    public final void startScreenSaver() {
        // Passes the ride bundle, weather state, notification text and track info; the title is
        // the real track title but the artist is the displayed one, which may be the placeholder.
        Intent screensaverIntent = new Intent(this, ScreenSaverActivity.class);

        screensaverIntent.putExtra("gnss", rideStats.toBundle());

        screensaverIntent.putExtra("title", trackTitle);
        screensaverIntent.putExtra("artist", displayArtist);
        screensaverIntent.putExtra("is_playing", playing);
        screensaverIntent.putExtra("weatherCondition", weatherData.saveState());
        screensaverIntent.putExtra("notification", notification);
        MainActivity.this.startActivity(screensaverIntent);
    }

    // looks for the player app's controller among the active sessions and attaches to it
    // if the player has no active session, detaches from the current controller (if any)
    public final void findMusicController(List list) {

        // The raw list from getActiveSessions is used as a list of MediaController without a
        // check.
        List<MediaController> controllers = list;

        // The callback leaves the previous controller, whether another one is attached or none.
        if (mediaController != null)
            mediaController.unregisterCallback(mediaCallback);

        // A null or empty list falls through to the detach path below.
        if (controllers != null && !controllers.isEmpty()) {

            // loop through list of current controllers and find
            // if any controls our player application
            for (int i = 0; i < controllers.size(); ++i) {

                // The first controller whose package is the player app or its debug build wins;
                // any later match is ignored.
                MediaController controller = controllers.get(i);
                // check if current controller belongs to our music player
                if (controller.getPackageName().equals("ru.dradatra.mymusic") ||
                        controller.getPackageName().equals("ru.dradatra.mymusic.debug")) {

                    mediaController = controller;
                    // listen to changes
                    mediaController.registerCallback(mediaCallback);

                    // Metadata goes first because updateMetadata resets trackDuration, which
                    // updatePlaybackState then reads to choose the progressSummary text.
                    updateMetadata(mediaController.getMetadata());
                    updatePlaybackState(mediaController.getPlaybackState());

                    // Position is 0 when the controller reports no state; updateProgressViews
                    // returns early if the metadata gave no track title.
                    PlaybackState state = mediaController.getPlaybackState();
                    this.playbackPosition = state != null ? state.getPosition() : 0;
                    this.updateProgressViews();

                    // Returning skips the detach steps below, which would otherwise undo the
                    // attachment.
                    return;

                }
            }
        }

        // no player's session: detach from current controller (if any)
        mediaController = null;
        // With null metadata the labels get the placeholder strings and trackTitle becomes empty;
        // null state makes playing false.
        updateMetadata(null);
        updatePlaybackState(null);
        playbackPosition = 0;

        // clear progress views
        TextView textView;
        // Progress views are cleared here because updateProgressViews does nothing while
        // trackTitle is empty.
        textView = findViewById(R.id.progressBig);
        if (textView != null)
            textView.setText("");

        textView = findViewById(R.id.progressSmall);
        if (textView != null)
            textView.setText("");

        textView = findViewById(R.id.progressSummary1);
        if (textView != null)
            textView.setText(R.string.musicNosignal);

        // Collapses the expanded player back to the music bar now that there is no controller.
        updateMusicBar();
        updatePlayIcon(false);
    }

    // Send a media key event
    public final void dispatchKey(int keyCode) {

        // Only the key-down event reaches the controller, with repeat count 0; the caller must
        // make sure mediaController is non-null, as onClick does.
        long eventTime = SystemClock.uptimeMillis();

        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        i.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        mediaController.dispatchMediaButtonEvent(downEvent);
    }

    // change view visibility for play and pause
    public final void updatePlayIcon(boolean isPlaying) {

        // While playing, the button shows the pause image, since a tap would pause.
        int imageRid = (isPlaying) ? R.drawable.music_player_pause : R.drawable.music_player_play;

        ImageButton ib = findViewById(R.id.btnPlayPause);
        if (ib != null) {
            Resources resources = getResources();
            ib.setImageDrawable(DrawableLoader.getDrawable(resources, imageRid, null));
        }
    }

    // update meta data-related elements of MainActivity's layout
    public final void updateMetadata(MediaMetadata metadata) {

        // duration in milliseconds
        trackDuration = 0;

        // Stays empty unless both title and artist are non-empty, so trackTitle is only set for
        // complete metadata.
        String newTrackTitle = "";
        String title;
        String artist;
        String text;
        String newTrackArtist;

        // start session
        if (metadata != null) {
            title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            // getString returns null for a missing key, and concatenation then embeds the text
            // "null". The check below replaces the text with an empty string in that case.
            text = artist + "\n" + title;
            // A missing duration key gives 0 from getLong, which later hides the progress times.
            trackDuration =  metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            newTrackArtist = artist;

        } else { // end session
            title = "";
            artist = "";
            text = "";
            newTrackArtist = "";
        }

        //
        if (title != null && artist != null &&
                (!title.isEmpty()) && (!artist.isEmpty())) {
            // Example: title "Song" with artist null fails this test, so the screen shows the
            // no-title and no-artist strings while trackTitle, trackArtist and text are all empty.
            newTrackTitle = title;
        } else {
            title = getResources().getString(R.string.musicNotitle);
            artist = getResources().getString(R.string.musicNoartist);
            newTrackArtist = "";
            text = "";
        }

        // Views are redrawn and the broadcast is sent only when a displayed or tracked field
        // changed, so repeated callbacks with the same metadata send nothing. A change of playing
        // state alone resends it from updatePlaybackState.
        if (!title.equals(displayTitle) ||
                !newTrackTitle.equals(trackTitle) ||
                !artist.equals(displayArtist) ||
                !text.equals(displayText)) {
            // The display and tracked fields are replaced together, so the next comparison sees
            // this state as unchanged.
            displayTitle = title;
            trackTitle = newTrackTitle;
            displayArtist = artist;
            trackArtist = newTrackArtist;
            displayText = text;
            updateTrackViews();

            sendMetadataBroadcast();
        }
    }

    // update playing state and related views
    public final void updatePlaybackState(PlaybackState s) {

        // The old flag is kept so a change of playing state alone still resends the broadcast.
        boolean wasPlaying = playing;
        // Only STATE_PLAYING counts as playing; paused, buffering and a null state all give false.
        playing = (s != null && s.getState() == PlaybackState.STATE_PLAYING);
        updatePlayIcon(playing);
        if (playing != wasPlaying) sendMetadataBroadcast(); // the saver follows the playing flag

        TextView txt = findViewById(R.id.progressSummary);
        if (txt != null) {
            if (!playing && trackDuration > 0) // paused on a timed track
                txt.setText(R.string.progressPlaying);
            else
                txt.setText("");
        }

    }
    
    // Launch music player via intent, pass command (intented for quick launch buttons)
    public final void launchMusicPlayer(String command) {

        // The release package is tried first and receives the command extra; the debug package is
        // the fallback and is launched without the command.
        Intent musicIntent = this.getPackageManager().getLaunchIntentForPackage("ru.dradatra.mymusic");
        if(musicIntent != null) {

            if (command != null)
                musicIntent.putExtra("command", command);

            MainActivity.this.startActivity(musicIntent);
        } else {

            musicIntent = this.getPackageManager().getLaunchIntentForPackage("ru.dradatra.mymusic.debug");
            if (musicIntent != null)
                MainActivity.this.startActivity(musicIntent);
            else
            {
                // Shown only when neither package has a launch intent.
                Toast.makeText(MainActivity.this.getApplicationContext(),
                "No player application available", Toast.LENGTH_LONG).show();
            }
        }
    }

    //
    public final void updateBatteryViews() {

        // Despite the date names of both views, each one shows battery text from batteryFormatter,
        // in the colour resource the formatter chooses.
        TextView tv;

        // extended date
        tv = findViewById(R.id.extendedDate);
        if (tv != null) {
            tv.setText(batteryFormatter.formatExtended(getResources()));
            tv.setTextColor(getResources().getColor(batteryFormatter.getColorRes(), null));
        }

        // short date
        tv = findViewById(R.id.shortDate);
        if (tv != null) {
            tv.setText(batteryFormatter.formatShort(getResources()));
            tv.setTextColor(getResources().getColor(batteryFormatter.getColorRes(), null));
        }
    }

    // update bluetooth status text to reflect current bluetooth state
    public final void updateBluetoothView() {
        // bluetooth status on status bar
        TextView tv = findViewById(R.id.btConnectionStatusInMainWindow);

        if (tv == null)
            return;

        // Before API 31 no BLUETOOTH_CONNECT grant is checked, so older devices always reach the
        // status branch.
        boolean permissionError = false;

        // The connect permission exists from API 31; older devices need no grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || MainActivity.this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") ==
                PackageManager.PERMISSION_GRANTED) {
            permissionError = false;
        } else {
            permissionError = true;
        }

        // permission granted : can update bluetooth status
        if (!permissionError) {
            // bluetoothIcon provides both the status text and the colour resource the text is
            // painted with.
            tv.setText(bluetoothIcon.getStatusTextRes());
            tv.setTextColor(MainActivity.this.getResources().getColor(bluetoothIcon.getConnectionIconRes(), null));
        }

        // no permission : show error text in red
        else {
            // Without the grant the status is replaced by an error text in red, whatever the
            // adapter state.
            tv.setText(R.string.settingsBluetoothStatusError);
            tv.setTextColor(MainActivity.this.getResources().getColor(R.color.colorRed, null));
        }
    }


    // update all views
    public final void refreshUi() {

        // date
        updateDateViews();

        // quick launch applications
        // reinitialize widget's AppListAdapter
        GridView grid = findViewById(R.id.launchWidget);
        // setupLayout has just replaced the views, so the grid needs its adapter and click
        // listener set again on every refresh.
        if (grid != null) {
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new LauncherItemClickListener(this, 1));
            adapter.notifyDataSetChanged();
        }

        //
        updateRideViews();
        //
        applyFullscreen();

        // schedule idle task
        handler.postDelayed(hideTask, 5 * 60 * 1000); // run after 5 minutes

        // (re-)connect to active media sessions
        connectMediaSessions();
        //
        updateTrackViews();
        //
        updateProgressViews();

        //
        updateWeatherViews();

        //
        updateBatteryViews();

        //
        updateBluetoothView();

        //
        TextView tv = findViewById(R.id.statusbar_notification);
        // Sets the stored notification text, which may still be null.
        if (tv != null) {
            tv.setText(notification);
        }
    }

    @Override
    // handle results from spawned activites
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without data is ignored whatever its result code.
        if(data == null)
            return;

        // 1000 comes from the menu opened by the back key and 1001 from the GNSS screen; 1002
        // results are read directly as quick launch data.
        switch (requestCode) {
            case 1000:
            case 1001:
            case 1002: {

                // Only RESULT_OK results act; a cancelled screen changes nothing.
                if (resultCode != Activity.RESULT_OK)
                    return;

                Bundle extras = data.getExtras();
                if (extras == null)
                    return;

                String command = "ru.dradatra.mycarlauncher.UPDATE_QUICKLAUNCHER";

                // Menu and GNSS results name their command in "command" and carry their data in a
                // nested "subdata" bundle, which may be absent.
                if (requestCode == 1000 || requestCode == 1001) {
                    command = extras.getString("command"); //
                    if (command == null)
                        return;

                    // extras may become null here; only the quick launch case reads it, and that
                    // case checks first.
                    extras = extras.getBundle("subdata");
                }

                // Commands not listed below are ignored.
                switch(command) {

                    case "ru.dradatra.mycarlauncher.UPDATE_QUICKLAUNCHER": {

                        if (extras == null)
                            break;

                        // Eight slots, 0 to 7; a missing key stores an empty name or package, and
                        // the same key names are used in the extras and in the preferences.
                        for(int i = 0; i < 8; i++)
                        {
                            // get values from extra
                            LauncherUtils.quickLaunchSlots[i].name = extras.getString("ru.dradatra.mycarlauncher.ql_name_" + i, "");
                            LauncherUtils.quickLaunchSlots[i].packageName = extras.getString("ru.dradatra.mycarlauncher.ql_package_name_" + i, "");

                            // save to shared prefs
                            pref.edit().putString("ru.dradatra.mycarlauncher.ql_name_" + i, LauncherUtils.quickLaunchSlots[i].name).apply();
                            pref.edit().putString("ru.dradatra.mycarlauncher.ql_package_name_" + i, LauncherUtils.quickLaunchSlots[i].packageName).apply();
                        }

                        // Resolves the slots against installed packages with the same appList the
                        // adapter was built on.
                        LauncherUtils.resolveQuickLaunch(packageManager, appList, false);

                        // update widget's AppListAdapter
                        GridView grid = findViewById(R.id.launchWidget);
                        // Rebinds the grid the same way refreshUi does, so the new slots show
                        // without waiting for a resume.
                        if (grid != null) {
                            grid.setAdapter(adapter);
                            grid.setOnItemClickListener(new LauncherItemClickListener(this, 1));
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;

                    case "ru.dradatra.mycarlauncher.TOGGLE_MUSICBAR": {

                        // Only the flag and its preference change here; onActivityResult is called
                        // before onResume, whose setupLayout then applies the new visibility.
                        musicBarVisible = !musicBarVisible;
                        pref.edit().putBoolean("musicbar", musicBarVisible).apply();

                    }
                    break;

                    case "ru.dradatra.mycarlauncher.TOGGLE_FULLSCREEN": {

                        // The preference is written before applyFullscreen because that method
                        // rereads it and would otherwise restore the old value.
                        fullscreen = !fullscreen;
                        pref.edit().putBoolean("fullscreen", fullscreen).apply();

                        applyFullscreen();
                    }
                    break;

                    // Stops the notification listener and GNSS services, then finishes; onDestroy
                    // then unbinds and unregisters everything.
                    case "ru.dradatra.mycarlauncher.QUIT": {

                        // stop notification listener
                        Intent stopIntent = new Intent(this, NotificationListener.class);
                        stopService(stopIntent);

                        // stop GnssService
                        stopService(new Intent(this, GNSSService.class));

                        // terminate application
                        finish();

                    }
                    break;
                }
            }
            break;
        }
    }

    @Override
    public final void onBackPressed() {

        // Back never leaves the launcher; it opens the menu, whose result comes back with code
        // 1000.
        Intent intent = new Intent(MainActivity.this, MenuActivity.class);
        intent.putExtra("quit", false);
        startActivityForResult(intent, 1000);
    }

    // puts buttons into action
    public void onClick(View view) {

        // Each case matches the id of a tapped view; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.btnNext: {
                // With no attached player session, a tap launches the player with a command to
                // carry out, otherwise the key goes to the session.
                if (mediaController == null) {
                    launchMusicPlayer("playNext");
                } else {
                    dispatchKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                }
            }
            break;

            case R.id.btnPlayPause: {

                if (mediaController == null) {
                    launchMusicPlayer("playCurrent");
                } else {
                    dispatchKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                }
            }
            break;

            case R.id.btnPrev: {

                if (mediaController == null)
                    launchMusicPlayer("playPrevious");
                else
                    dispatchKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
            break;

            case R.id.trackArtistLabel:
            case R.id.trackArtist: {
                launchMusicPlayer(null);
            }
            break;

            // Any of the date views opens the screen saver.
            case R.id.currentDay:
            case R.id.statusbar_date:
            case R.id.status_date:
            case R.id.currentDate: {
                this.startScreenSaver();
            }
            break;

            // The GNSS screen gets the current ride values and is opened for result 1001, so its
            // returned command is handled like a menu one.
            case R.id.status_odometer_allTime:
            case R.id.status_speed_subsum:
            case R.id.status_speed_current: {
                // send current values to GNSS subactivity
                Intent intent = new Intent(MainActivity.this, GNSSActivity.class);
                intent.putExtra("gnss", rideStats.toBundle());
                MainActivity.this.startActivityForResult(intent, 1001);
            }
            break;

            // Two navigation packages are tried in turn and the first one installed is launched.
            case R.id.btnLocate: {
                // check if app is installed
                Intent localIntent = MainActivity.this.getPackageManager().getLaunchIntentForPackage("ru.yandex.yandexnavi");
                if (localIntent != null) {
                    startActivity(localIntent);
                    break;
                }

                localIntent = MainActivity.this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                if (localIntent != null) {
                    startActivity(localIntent);
                    break;
                }

                //
                Toast.makeText(MainActivity.this.getApplicationContext(),
                        "No navigation application available", Toast.LENGTH_LONG).show();
                break;

            }

            // The weather screen gets both the ride bundle and the saved weather state.
            case R.id.outdoorTemperature:
            case R.id.outdoorConditionAir:
            case R.id.outdoorConditionExtended: {

                Intent weatherIntent = new Intent(MainActivity.this, WeatherActivity.class);

                weatherIntent.putExtra("gnss", rideStats.toBundle());
                weatherIntent.putExtra("weatherCondition", weatherData.saveState());

                MainActivity.this.startActivity(weatherIntent);
            }
            break;

            // Swaps the collapsed bar for the expanded player; updateMusicBar, called from several
            // places, swaps them back.
            case R.id.musicBar: {
                View v = this.findViewById(R.id.musicBarPlayer);
                if (v != null)
                    v.setVisibility(View.VISIBLE);
                v = this.findViewById(R.id.musicBar);
                if (v != null)
                    v.setVisibility(View.GONE);

            } break;

            // Opened without a request code, so onActivityResult receives nothing from it.
            case R.id.btnLaunchMusic: {
                startActivity(new Intent(this, QuickLauncherActivity.class));
            }
            break;
        }
    }

    // request permissions, register receivers and set up state
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Fine location is asked first, since background location can only be granted after it;
        // onRequestPermissionsResult asks for the remaining ones again after each answer.
        super.onCreate(savedInstanceState);

        // check permissions for GPS data collection
        fetchPermission(Manifest.permission.ACCESS_FINE_LOCATION, "Application needs GPS position");

        // check permissions for GPS data collection
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            fetchPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "Application needs to work in background");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            fetchPermission("android.permission.BLUETOOTH_CONNECT", "Application needs bluetooth permission status");
        }

        // start screen saver
        startScreenSaver();

        // bluetoothIcon and batteryFormatter are created before systemReceiver is registered, which
        // may hand it the battery state that the system holds at once.
        bluetoothIcon = new BluetoothStatusIcon(MainActivity.this.getApplicationContext(), R.color.colorRed);
        batteryFormatter = new BatteryFormatter(R.color.colorRed);

        // The receivers are registered before pref and the layout exist, so any handler they reach
        // must tolerate that.
        this.registerReceiver(this.systemReceiver, systemFilter);

        lbc = LocalBroadcast.getInstance(getApplicationContext());

        lbc.registerReceiver(localReceiver, localFilter);

        // Read before the fullscreen and music bar flags below, which come from it.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        fullscreen = pref.getBoolean("fullscreen", false);
        musicBarVisible = pref.getBoolean("musicbar", true);

        // font
        AssetManager assetsMgr = getAssets();
        Typeface.createFromAsset(assetsMgr, "fonts/OpenSans-Light.ttf");
        // Only the regular font is kept for the views.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        //
        packageManager = this.getPackageManager();
        // Builds the quick launch list from preferences; the adapter shares this list, which
        // onActivityResult later hands to resolveQuickLaunch.
        appList = LauncherUtils.loadQuickLaunchList(pref, packageManager, false);
        adapter = new AppListAdapter(this, R.layout.launch_widget_item,
                appList, this,
                R.layout.launch_widget_item, appList,
                packageManager, false, typeface);

        // Created on the main thread in onCreate, so the idle task runs on the main looper.
        handler = new Handler();
        hideTask = new MainActivityTask(this, 0);

        // get session manager
        sessionManager = (MediaSessionManager)getSystemService(MEDIA_SESSION_SERVICE);
        //
        listenerComponent = new ComponentName(this, NotificationListener.class);

        // No layout has been set yet, so the view updates inside find no views and skip them;
        // onResume repeats them through refreshUi after setupLayout.
        if (sessionManager != null)
            connectMediaSessions();

        // read current playback state
        playbackPosition = (playbackState == null) ? 0 : playbackState.getPosition();
        updatePlaybackState(playbackState);
    }

    @Override
    public final void onPause() {

        // Removing the task stops the idle timeout from firing while the activity is not in front;
        // refreshUi posts it again on resume.
        super.onPause();
        // pause task
        handler.removeCallbacks(hideTask);
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();

        // reset the timer on each user interaction
        handler.removeCallbacks(hideTask);
        // Each interaction removes the pending task before reposting it, so only one 300000 ms
        // wait is pending after any touch.
        handler.postDelayed(hideTask, 5 * 60 * 1000); // run after 5 minutes
    }

    // update views related to date
    public final void updateDateViews() {

        TextView tv;

        tv = findViewById(R.id.statusbar_date);
        if (tv != null) {
            // Both date strings use the US locale, so they stay in English whatever the device
            // language is.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String str = df.format(new Date());
            tv.setText(str);
        }

        tv = findViewById(R.id.currentDay);
        if (tv != null) {
            SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.US);
            String str = df.format(new Date());
            tv.setText(str);
        }

        tv = findViewById(R.id.currentDate);
        // The third date text comes from LauncherUtils.currentDateString.
        if (tv != null)
            tv.setText(LauncherUtils.currentDateString());
    }

    public final void applyFullscreen() {

        // The preference overrides the field, so the preference must be written before this is
        // called.
        fullscreen = pref.getBoolean("fullscreen", false);

        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets or clears only the FLAG_FULLSCREEN bit and leaves every other window flag as it
        // was.
        attrs.flags = (this.fullscreen) ? (attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN) :
                (attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN));
        getWindow().setAttributes(attrs);

        TextView tv = findViewById(R.id.extendedDate);
        if (tv != null) {
            // The extended date view is only hidden here when not fullscreen; in fullscreen it
            // keeps the visibility the layout gave it.
            if (!fullscreen)
                tv.setVisibility(View.GONE);
        }
    }

    // update all views related to ride data
    public final void updateRideViews() {

        // get current values from motion calculator
        String speedSummary = rideStats.formatSpeed(getResources());
        // Each value is formatted by rideStats with the current resources, so units and wording
        // follow the configuration.
        String subSummary = rideStats.formatPassed(getResources());
        String timeSummary = rideStats.formatTime(getResources());

        String longRunPassed = rideStats.formatLongPassed(getResources());
        String longRunTime = rideStats.formatLongTime(getResources());

        // odometer
        String odometerAllTime = longRunPassed;

        // odometer total time
        String odometerTotalTime = longRunTime;

        TextView tv;

        // update widgets with current values
        tv = findViewById(R.id.status_speed_current);
        if (tv != null) // update current speed view
            tv.setText(speedSummary);

        tv = findViewById(R.id.status_odometer_allTime);
        // The odometer pattern takes the time first and the distance second, in both this view and
        // the ride view below.
        if (tv != null) // update all-time odometer view
            tv.setText(String.format(getResources().getString(R.string.pattern_odometer), odometerTotalTime, odometerAllTime));

        tv = findViewById(R.id.status_speed_subsum);
        if (tv != null) { // update individual ride disance view

            // Before any ride has been counted the ride view shows the not-running label instead
            // of zero values.
            if (rideStats.rideCounter > 0)
                tv.setText(String.format(getResources().getString(R.string.pattern_odometer), timeSummary, subSummary));
            else
                tv.setText(R.string.label_notRunning);
        }

        // speed on status bar
        LauncherUtils.lastSpeed = speedSummary;
        LauncherUtils.lastRideTime = timeSummary;
        LauncherUtils.lastRideDistance = subSummary;

        //
        tv = findViewById(R.id.speedLabelAccuracy);
        if (tv != null) {

            String str;

            // Accuracy is shown only with a non-negative speed and a positive timeAbs; otherwise
            // the unavailable label is used.
            if (rideStats.speed >= 0 && rideStats.timeAbs > 0) {
                str = String.format(Locale.getDefault(), getResources().getString(R.string.speedAccuracyLabel), rideStats.accuracy);
            }
            else {
                str = getResources().getString(R.string.speedUnavailableLabel);
            }

            tv.setText(str);
        }

        //
        tv = findViewById(R.id.status_cycle);
        if (tv != null) // update run counter view
            tv.setText(String.format(getResources().getString(R.string.weatherCounterPattern), rideStats.counter));

        tv = findViewById(R.id.status_step);
        if (tv != null) // update delta distance view
            tv.setText(String.format(getResources().getString(R.string.weatherStepPattern), rideStats.step));
    }
    
    // register current active media sesions
    public final void connectMediaSessions() {

        // Stays null if access is refused, which selects the settings screen below.
        List<MediaController> controllers = null;

        // get active session callback
        MediaSessionManager mgr = sessionManager;
        // Without a session manager or listener component nothing is connected and no settings
        // screen opens.
        if (mgr == null)
            return;

        ComponentName component = listenerComponent;
        if (component == null)
            return;

        try {
            // attempt to connect to current active sessions

            // unregister current listener (it's just a reference)
            mgr.removeOnActiveSessionsChangedListener(sessionsListener);
            // register listener
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, listenerComponent);
            // fetch current controllers
            controllers = sessionManager.getActiveSessions(listenerComponent);
        } catch (SecurityException e) {
            // error: no permission to access active sessions
            e.printStackTrace();
        }

        // Without access, the notification listener settings open, and this repeats on every
        // refresh until access is given.
        if (controllers == null) // no access to sessions
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

        else // attempt to look for available player app among current controllers
            findMusicController(controllers);
    }

    // apply label changes (present working song name)
    public final void updateTrackViews() {

        TextView tv;

        // The trackArtist view shows the title and the trackArtistLabel view shows the artist, so
        // the ids are crossed relative to their contents.
        tv = findViewById(R.id.trackArtist);
        if (tv != null) {
            tv.setText(displayTitle);
        }

        tv = findViewById(R.id.trackArtistLabel);
        if (tv != null) {
            tv.setText(displayArtist);
        }
    }

    // update progress labels
    public final void updateProgressViews() {

        // With an empty track title, such as no player session or incomplete metadata, nothing is
        // redrawn and the views keep their last text.
        if (trackTitle.isEmpty())
            return;

        // Both values are whole seconds, not milliseconds: a position of 125500 ms becomes 125 s,
        // shown as "[2:05]".
        int milliPassed  = (int) (playbackPosition / 1000);
        int milliTotal   = (int) (trackDuration / 1000);
        int min = 0;
        int sec = 0;

        TextView tv = findViewById(R.id.progressBig);
        if (tv != null) {

            // no duration available - set string to empty string
            if (milliTotal <= 0) {
                tv.setText("");
            } else {
                min = milliPassed / 60;
                sec = milliPassed % 60;
                tv.setText(String.format(Locale.getDefault(),"[%d:%02d]", min, sec));
            }
        }

        tv = findViewById(R.id.progressSmall);
        if (tv != null) {

            // no duration available - set string to empty string
            if (milliTotal <= 0) {
                tv.setText("");
            } else {
                // Example: a duration of 200000 ms is 200 s, shown as "[3:20]".
                min = milliTotal / 60;
                sec = milliTotal % 60;
                tv.setText(String.format(Locale.getDefault(),"[%d:%02d]", min, sec));
            }
        }

        tv = findViewById(R.id.progressSummary1);
        if (tv != null) {
            String s;

            // Elapsed and total minutes and seconds are recomputed here because the views above
            // may be absent.
            min = (milliPassed / 60);
            sec = (milliPassed % 60);
            int minTotal = (milliTotal / 60);
            int secTotal = (milliTotal % 60);
            double percent = 0;

            // The percentage stays 0 without a duration; 30000 ms of 120000 ms gives 25.0.
            if (trackDuration > 0)
                percent = (100.0) * playbackPosition / trackDuration;

            // The percentage is passed only while playing; the paused pattern takes just the four
            // time values.
            if (playing)
                s = String.format(Locale.getDefault(), getResources().getString(R.string.progressPatternPercentagePlaying),
                        min, sec, minTotal, secTotal, percent);
            else
                s = String.format(Locale.getDefault(), getResources().getString(R.string.progressPatternPercentage),
                        min, sec, minTotal, secTotal);
            tv.setText(s);
        }

        tv = findViewById(R.id.progressSummary2);
        if (tv != null) {

            String s = getResources().getString(R.string.patternCurrentOfTotalSmall); //
            // Computes the same minutes and seconds inline from the raw millisecond values.
            tv.setText(String.format(Locale.getDefault(), s, (int) (playbackPosition / 1000) / 60, (int) (playbackPosition / 1000) % 60, (int) (trackDuration / 1000) / 60, (int) (trackDuration / 1000) % 60));
        }

        tv = findViewById(R.id.progressSummary3);
        if (tv != null) {

            double percent = 0;
            if (trackDuration > 0)
                percent = (100.0) * playbackPosition / trackDuration;

            // While paused, a fixed compact text replaces the percentage.
            if (playing)
                tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.compactProgressPattern_1), percent));
            else
                tv.setText(R.string.compactProgressPattern_0);
        }
    }

    // set fonts and visibility for current views
    public final void setupLayout() {

        // Replaces every view, so all visibility, fonts, text and the grid adapter must be applied
        // again, which is why refreshUi always follows this.
        setContentView(layoutId);

        // Each text view gets the typeface with the flag passed alongside it; absent ids are left
        // to applyTextViewState.
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.currentDay, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_date, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.currentDate, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.statusbar_date, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_speed_current, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_odometer_allTime, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_speed_subsum, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.speedLabelAccuracy, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_cycle, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.status_step, false, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.statusbar_notification, false, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.trackArtist, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.trackArtistLabel, true, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressBig, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressSmall, true, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressSummary, true, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressSummary1, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressSummary3, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.progressSummary2, true, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.musicBar, true, this.typeface);

        LauncherUtils.applyTextViewState(MainActivity.this, R.id.outdoorTemperature, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.outdoorConditionAir, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.outdoorConditionExtended, true, this.typeface);

        //
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.extendedDate, true, this.typeface);
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.shortDate, true, this.typeface);

        //
        LauncherUtils.applyTextViewState(MainActivity.this, R.id.btConnectionStatusInMainWindow, true, this.typeface);

        // set initial state
        playbackPosition = (playbackState == null) ? 0 : playbackState.getPosition();
        updatePlaybackState(playbackState);

        // If either player package is installed and a session is attached, the expanded player is
        // shown at once; in all other cases the collapsed bar follows musicBarVisible.
        if ((getPackageManager().getLaunchIntentForPackage("ru.dradatra.mymusic") != null) ||
            (getPackageManager().getLaunchIntentForPackage("ru.dradatra.mymusic.debug") != null)) {

            if (mediaController != null) {
                View v = findViewById(R.id.musicBarPlayer);
                if (v != null)
                    v.setVisibility(View.VISIBLE);

                v = findViewById(R.id.musicBar);
                if (v != null)
                    v.setVisibility(View.GONE);

            } else {
                updateMusicBar();
            }
        }
        else {
            updateMusicBar();
        }

        // keep screen awake while working
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onConfigurationChanged(Configuration cfg) {

        // Runs the same rebuild and refresh as onResume so the new configuration's resources
        // apply.
        super.onConfigurationChanged(cfg);
        this.setupLayout();
        this.refreshUi();
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // Unbinds only when bind actually ran, and clears the field.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        // Both receivers were registered in onCreate, so unregistering them here pairs with it.
        unregisterReceiver(systemReceiver);
        lbc.unregisterReceiver(localReceiver);
        // The session listener and controller callback are removed so neither keeps reaching this
        // activity after destruction.
        if (sessionManager != null)
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        if (mediaController != null)
            mediaController.unregisterCallback(mediaCallback);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 99 is the code fetchPermission uses for every request.
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // bind ignores repeats, so several grants give one connection.
                    bind();
                }
                // A request made while another is open is cancelled with empty arrays, and
                // background location needs fine location first: the rest are asked in turn.
                if (permissions.length > 0 && !"android.permission.BLUETOOTH_CONNECT".equals(permissions[0])) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                        fetchPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "Application needs to work in background");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                        fetchPermission("android.permission.BLUETOOTH_CONNECT", "Application needs bluetooth permission status");
                }
                break;
            }
        }
        // The superclass is always called, for any request code.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Layout first, then refresh, because every refresh step finds its views by id in the new
        // layout.
        setupLayout();
        this.refreshUi();
    }

    // updates weather report views
    public final void updateWeatherViews() {

        //
        TextView tv = null;

        // layout without extended weather view
        if (findViewById(R.id.outdoorConditionExtended) == null) {
            // temperature line
            tv = findViewById(R.id.outdoorTemperature);
            // A missing temperature view returns before the wind view is filled.
            if (tv == null)
                return;

            // An empty city is treated as having no weather data, so the text is cleared.
            if (this.weatherData.city.isEmpty()) {
                tv.setText("");
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(String.format(Locale.getDefault(),
                    getResources().getString(R.string.weatherAutoCompactPattern),
                        weatherData.city,
                        LauncherUtils.capitalize(weatherData.condition),
                        this.weatherData.formatVisibility(getResources().getString(R.string.weatherDistanceKilometers),
                                getResources().getString(R.string.weatherDistanceMeters))));
            }

            // wind line
            tv = findViewById(R.id.outdoorConditionAir);
            if (tv == null)
                return;

            String pattern;
            if (this.weatherData.city.isEmpty()) {
                // Without data the wind view shows the weather error message instead of values.
                pattern = this.weatherData.getErrorMessage();
            } else {
                pattern = getResources().getString(R.string.weatherAutoWidgetPattern);
                // The pattern takes temperature, pressure, humidity, wind speed and wind
                // direction, in that order.
                pattern = String.format(Locale.getDefault(),
                        pattern, this.weatherData.temperature, this.weatherData.pressure, this.weatherData.humidity, this.weatherData.windSpeed, this.weatherData.getWindDirection());
            }
            tv.setText(pattern);
        }

        // layout with extended weather view
        else {

            // temperature widget
            String pattern;
            // The extended layout spreads the data over three views, each filled only if it
            // exists.
            tv = findViewById(R.id.outdoorTemperature);
            if (tv != null) {

                if (!this.weatherData.city.isEmpty()) {
                    pattern = getResources().getString(R.string.outdoorTemperatureBasicWidgetPattern);
                    pattern = String.format(Locale.getDefault(), pattern,
                                this.weatherData.city, this.weatherData.temperature);
                } else {
                    pattern = "";
                }

                tv.setText(pattern);
            }

            // weather status (air) widget
            tv = findViewById(R.id.outdoorConditionAir);
            if (tv != null) {

                if (this.weatherData.city.isEmpty()) {
                    // Without data the air view shows the error message, as in the compact layout.
                    pattern = this.weatherData.getErrorMessage();
                } else {

                    pattern = getResources().getString(R.string.outdoorConditionAirBasicWidgetPattern);
                    pattern = String.format(Locale.getDefault(),
                        pattern, LauncherUtils.capitalize(this.weatherData.condition),
                        this.weatherData.formatVisibility(getResources().getString(R.string.weatherDistanceKilometers),
                        getResources().getString(R.string.weatherDistanceMeters)));

                }

                tv.setText(pattern);
            }

            // extended weather report widget
            // if visible, bind data to widget
            tv = findViewById(R.id.outdoorConditionExtended);
            if (tv != null) {

                if (this.weatherData.city.isEmpty()) {
                    // hidden when there is no weather data
                    tv.setVisibility(View.GONE);
                } else {

                    // The view is made visible again because an earlier refresh without data may
                    // have hidden it.
                    tv.setVisibility(View.VISIBLE);
                    pattern = getResources().getString(R.string.outdoorConditionExtendedBasicWidgetPattern);
                    pattern = String.format(Locale.getDefault(), pattern,
                            this.weatherData.pressure, this.weatherData.humidity,
                            this.weatherData.windSpeed, this.weatherData.getWindDirection());

                    tv.setText(pattern);
                }
            }
        }
    }
}

/*
 * Runs a foreground GPS tracker. onCreate registers the listener for GPS fixes, restores the
 * long-term distance and time from shared preferences into the RideStats tracker, seeds its
 * coordinates from the last known fix, and starts in the foreground with a notification. The
 * tracker is the state every other method works from: sendMessage broadcasts a snapshot of it
 * locally, and updateNotification redraws the ongoing notification from it. saveState writes the
 * long-term totals back under the same keys that onCreate reads. onDestroy stops updates, removes
 * the notification and drops the Messenger.
 */
package ru.dradatra.mycarlauncher;

import broadcast.LocalBroadcast;
import messaging.ServiceHandler;

import compat.ActionCompat;

import app.launcher.RideStats;
import app.launcher.GnssLocationListener;
import app.launcher.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import collection.CompactSet;

import notification.BuilderHelperApi19;
import notification.BuilderHelperApi20;
import notification.BuilderHelperApi21;
import notification.BuilderHelperApi24;
import notification.BuilderHelperApi26;
import notification.BuilderHelperApi29;

/**
 * Foreground service that requests GPS fixes, keeps them in a RideStats tracker, broadcasts the
 * tracker locally and shows an ongoing notification. Bound clients reach it through the Messenger.
 */
public class GNSSService extends Service {

    /**
     * Ride state read by sendMessage, updateNotification and saveState; onCreate resets its
     * session distance and time and restores its long-term totals.
     */
    public final RideStats tracker = new RideStats();

    public LocationManager locationManager;
    public Location lastLocation;

    public double rideStartTime = 0;
    /**
     * Long-term time restored from preferences in onCreate and copied into the tracker; saveState
     * writes tracker.longTime, not this field.
     */
    public double longTime = 0;
    public int updateCount = 0;
    public double pendingDistance = 0;
    public double runStartTime = 0;
    /**
     * Chooses the notification's small icon in buildNotification: true gives the speedometer
     * drawable, false the glyph; a change shows only on the next rebuild.
     */
    public boolean highlightIcon = false;
    /**
     * One id serves startForeground, notify and cancel, so each update replaces the foreground
     * notification instead of adding a second one.
     */
    public final int notificationId = 92876754;

    /**
     * Built with a reference to this service; onCreate registers it for GPS updates and onDestroy
     * removes it.
     */
    public final GnssLocationListener locListener = new GnssLocationListener(this);

    /**
     * Created in onCreate around a main-looper handler and cleared in onDestroy; onBind hands out
     * its binder, so binding depends on onCreate having run first, which the service lifecycle
     * ensures.
     */
    public Messenger messenger = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Rebuilds the notification from the tracker's formatted speed, distance, time and counter,
     * using string resources as format patterns in the default locale. It posts the result under
     * notificationId, which replaces the current notification. A SecurityException from notify is
     * logged only when it carries a message; otherwise it is dropped silently.
     */
    public static void updateNotification(GNSSService srv)
    {
        Notification ntf = srv.buildNotification(
                String.format(java.util.Locale.getDefault(), srv.getResources().getString(R.string.notification_subtitle), srv.tracker.formatSpeed(srv.getResources())),
                String.format(java.util.Locale.getDefault(), srv.getResources().getString(R.string.notification_additional), srv.tracker.formatPassed(srv.getResources()), srv.tracker.formatTime(srv.getResources()), srv.tracker.counter));

        try
        {
            ((NotificationManager)srv.getSystemService(Context.NOTIFICATION_SERVICE)).notify(srv.notificationId, ntf);
        }
        catch (SecurityException securityException)
        {
            String message = securityException.getMessage();
            if (message != null)
                Log.e("GNSS", message);
        }
    }

    /**
     * Assembles the ongoing notification by hand. A raw Notification holds the base values (time,
     * icon, ongoing flag), and each value is copied into a Notification.Builder, with per-API
     * helper classes applying the newer fields. Tapping the notification opens MainActivity as a
     * launcher entry in a new task.
     */
    public final Notification buildNotification(String title, String subtitle)
    {
        CharSequence titleText = title;
        CharSequence subtitleText = subtitle;
        Context context = this.getApplicationContext();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same PendingIntent
        // rather than create another.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(),
                        0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ArrayList<Object> phoneticActions = new ArrayList<>();
        ArrayList<Object> legacyActions = new ArrayList<>();
        ArrayList<Object> carActions = new ArrayList<>();
        Notification notificationObject = new Notification();
        notificationObject.when = System.currentTimeMillis();

        notificationObject.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList<String> _people = new ArrayList<String>();
        // Read back below through setOngoing, so the user cannot swipe the notification away.
        notificationObject.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationObject.icon = highlightIcon ? R.drawable.speedometer : R.drawable.speedometer_glyph;


        // A title or text longer than 5120 characters is cut to its first 5120; shorter or null
        // values pass through unchanged.
        if (title != null && title.length() > 5120) titleText = title.subSequence(0, 5120);
        if (subtitle != null && subtitle.length() > 5120) subtitleText = subtitle.subSequence(0, 5120);


        // The navigation category is set only on Android 9 and later; on older versions
        // setCategory receives null.
        String category = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            category = Notification.CATEGORY_NAVIGATION;

        int now = Build.VERSION.SDK_INT;
        // From Android 8 every notification must belong to a channel, so the channel is registered
        // before the builder is created.
        if (now >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = NotificationHelper.createServiceChannel();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
        }


        Bundle mExtraData = new Bundle();

        Notification.Builder notificationBuilder;
        if ( now >= Build.VERSION_CODES.O )
        {
            notificationBuilder = BuilderHelperApi26.createBuilder(this, "ru.dradatra.mycarlauncher.SERVICE_NOTIFICATION");
        }
        else
        {
            notificationBuilder = new Notification.Builder(this);
        }

            // Copies the base fields into the builder in one chain. Fields never set on
            // notificationObject (content view, ticker, vibration, lights, delete intent) carry
            // their defaults, and the large icon is null.
            BuilderHelperApi19.setLargeIcon(notificationBuilder.setWhen(notificationObject.when)
                        .setSmallIcon(notificationObject.icon, notificationObject.iconLevel)
                        .setContent(notificationObject.contentView)
                        .setTicker(notificationObject.tickerText, null)
                        .setVibrate(notificationObject.vibrate)
                        .setLights(notificationObject.ledARGB, notificationObject.ledOnMS, notificationObject.ledOffMS)
                        .setOngoing((notificationObject.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                        .setOnlyAlertOnce((notificationObject.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                        .setAutoCancel((notificationObject.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                        .setDefaults(notificationObject.defaults)
                        .setContentTitle(titleText)
                        .setContentText(subtitleText)
                        .setContentInfo(null)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(notificationObject.deleteIntent)
                        .setFullScreenIntent(null, (notificationObject.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                        .setNumber(0)
                        .setProgress(0, 0, false), null);

        // Priority 0 is the default priority; no chronometer is shown.
        notificationBuilder.setSubText(null).setUsesChronometer(false).setPriority(0);

        // The action and person lists are never filled, so these loops never run
        for (Object presentAction : phoneticActions) {
            ActionCompat.checkCast(presentAction);
            throw null;
        }
        // Hides the timestamp even though setWhen was given the build time.
        notificationBuilder.setShowWhen(false);
        BuilderHelperApi20.setLocalOnly(notificationBuilder, false);
        BuilderHelperApi20.setGroup(notificationBuilder, null);
        BuilderHelperApi20.setSortKey(notificationBuilder, null);
        BuilderHelperApi20.setGroupSummary(notificationBuilder, false);

        BuilderHelperApi21.setCategory(notificationBuilder, category);
        BuilderHelperApi21.setColor(notificationBuilder, 0);
        // The full content shows on the lock screen.
        BuilderHelperApi21.setVisibility(notificationBuilder, Notification.VISIBILITY_PUBLIC);
        BuilderHelperApi21.setPublicVersion(notificationBuilder, null);
        BuilderHelperApi21.setSound(notificationBuilder, notificationObject.sound, notificationObject.audioAttributes);

        now = Build.VERSION.SDK_INT;

        if (now < Build.VERSION_CODES.P) {
            ArrayList<String> people = new ArrayList<>(legacyActions.size());
            for (Object action : legacyActions) {
                ActionCompat.checkCast(action);
                throw null;
            }

            int totalSize = _people.size() + people.size();
            CompactSet<String> set = new CompactSet<>(totalSize);
            set.addAll(people);
            set.addAll(_people);
            _people = new ArrayList<>(set);
        }

        if (!_people.isEmpty()) {
            for (String person : _people) {
                BuilderHelperApi21.addPerson(notificationBuilder, person);
            }
        }

        Bundle carExtender;

        // Car extension extras are built only when car actions exist; otherwise carExtender stays
        // null for setExtras.
        if (carActions.size() > 0) {
            carExtender = new Bundle();
            Bundle carExtenderBundle = carExtender.getBundle("android.car.EXTENSIONS");

            if (carExtenderBundle == null) {
                carExtenderBundle = new Bundle();
            }

            Bundle carExtenderCopy = new Bundle(carExtenderBundle);
            Bundle bundle = new Bundle();

            if (carActions.size() > 0) {
                ActionCompat.checkCast(carActions.get(0));
                throw null;
            }
            carExtenderBundle.putBundle("invisible_actions", bundle);
            carExtenderCopy.putBundle("invisible_actions", bundle);
            carExtender.putBundle("android.car.EXTENSIONS", carExtenderBundle);
            mExtraData.putBundle("android.car.EXTENSIONS", carExtenderCopy);


        }
        else {
            carExtender = null;
        }

        int sdkLevel = android.os.Build.VERSION.SDK_INT;

        notificationBuilder.setExtras(carExtender);
        BuilderHelperApi24.setRemoteInputHistory(notificationBuilder, null);

        // On Android 8 and later, sound, vibration and lights come from the channel, so the
        // builder-level values are cleared below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BuilderHelperApi26.setBadgeIconType(notificationBuilder, 0);

            BuilderHelperApi26.setSettingsText(notificationBuilder, null);

            BuilderHelperApi26.setShortcutId(notificationBuilder, null);

            BuilderHelperApi26.setTimeoutAfter(notificationBuilder, 0L);

            BuilderHelperApi26.setGroupAlertBehavior(notificationBuilder, 0);

            if (!TextUtils.isEmpty("ru.dradatra.mycarlauncher.SERVICE_NOTIFICATION"))
            {
                notificationBuilder
                    .setSound(null)
                    .setDefaults(0)
                    .setLights(0, 0, 0)
                    .setVibrate(null);

            }
        }

        if (sdkLevel >= Build.VERSION_CODES.P) {
            for (Object person : legacyActions) {
                ActionCompat.checkCast(person);
                throw null;
            }
        }

        // Android 10 and later: lets the system add suggested actions and attaches no bubble
        // metadata.
        if (sdkLevel >= Build.VERSION_CODES.Q) {
            BuilderHelperApi29.setAllowSystemGeneratedContextualActions(notificationBuilder, true);
            BuilderHelperApi29.setBubbleMetadata(notificationBuilder, null);
        }

        return notificationBuilder.build();
    }

    @Override
    public final void onCreate() {
        // The handler runs on the main looper and holds this service, so messages from bound
        // clients can act on it.
        ServiceHandler handler = new ServiceHandler(Looper.getMainLooper());

        handler.service = this;

        messenger = new Messenger(handler);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Location location = null;
        try {
            if (locationManager != null) {
                // The GPS provider with a 1 ms minimum interval and a 0 m minimum distance asks
                // for every fix. Callbacks arrive on the calling thread's looper, which is the
                // main thread here.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        1, 0, locListener);
                // The last known fix, if any, seeds the tracker so clients get a position before
                // the first new fix arrives.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        catch (SecurityException exception)
        {
            exception.printStackTrace();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        // Load previous longPassed from preferences

        tracker.longPassed = getSharedPreferences("ru.dradatra.mycarlauncher.preferences",
                        Context.MODE_PRIVATE).getFloat("longpassed",
                (float) tracker.longPassed);
        // Totals are stored as floats, so restoring them loses double precision; each key falls
        // back to the field's current value when absent.
        longTime = getSharedPreferences("ru.dradatra.mycarlauncher.preferences",
                Context.MODE_PRIVATE).getFloat("longtime",  (float) longTime);

        // Session distance and time start from zero on every service start, while the long-term
        // totals carry over.
        tracker.passed = 0;
        tracker.time = 0;

        tracker.longTime = longTime;

        if (location != null)
        {
            tracker.latitude = location.getLatitude();
            tracker.longitude = location.getLongitude();
            // Broadcasts the seeded position at once; nothing is sent when there is no last fix.
            sendMessage();
        }

        Notification ntf = buildNotification(getResources().getString(R.string.notification_title), getResources().getString(R.string.notification_text));
        // Promotes the service to the foreground with the initial title and text;
        // updateNotification later replaces this notification through the same id.
        startForeground(notificationId, ntf);

    }

    @Override
    public final void onDestroy() {
        // Removing the listener stops further fixes before the notification is cancelled.
        locationManager.removeUpdates(locListener);
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        Log.e("geolocation", "been terminated");
        // Clearing the Messenger drops this service's reference to the handler, which itself holds
        // this service.
        messenger = null;
        super.onDestroy();
    }

    /**
     * Sends a snapshot of the tracker, as a Bundle under the "gnss" extra, in a GNSS_MESSAGE
     * broadcast through LocalBroadcast.
     */
    public final void sendMessage()
    {
        Intent intent = new Intent("ru.dradatra.mycarlauncher.GNSS_MESSAGE");
        intent.putExtra("gnss", tracker.toBundle());
        LocalBroadcast.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Persists the long-term totals as floats under the keys onCreate reads. Each value goes
     * through its own asynchronous apply, so both writes are queued, not necessarily finished,
     * when this returns.
     */
    public final void saveState()
    {
        SharedPreferences.Editor editor = getSharedPreferences("ru.dradatra.mycarlauncher.preferences", Context.MODE_PRIVATE).edit();

        editor.putFloat("longpassed", (float) tracker.longPassed).apply();
        editor = getSharedPreferences("ru.dradatra.mycarlauncher.preferences", Context.MODE_PRIVATE).edit();
        editor.putFloat("longtime", (float) tracker.longTime).apply();
    }

}

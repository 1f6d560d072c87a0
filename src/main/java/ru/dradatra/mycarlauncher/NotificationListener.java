/*
 * Runs as the system's notification listener and relays posts and removals to the app through
 * LocalBroadcast. Only the three package names checked below are relayed; every other package is
 * ignored.
 */
package ru.dradatra.mycarlauncher;

import broadcast.LocalBroadcast;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

// Forwards notifications of the music player and navigator apps as local broadcasts


public class NotificationListener extends NotificationListenerService {

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        // Receivers learn the source from the "packageName" extra and the content from the
        // notification's extras Bundle; the rest of the Notification object is not forwarded.
        if ( sbn.getPackageName().equals("ru.dradatra.mymusic") ||
             sbn.getPackageName().equals("ru.dradatra.mymusic.debug") ||
             sbn.getPackageName().equals("ru.yandex.yandexnavi") ) {

            Intent intent = new Intent("ru.dradatra.mycarlauncher.NOTIFICATION_POSTED");
            intent.putExtra("packageName", sbn.getPackageName());
            intent.putExtra("notification", sbn.getNotification().extras);
            LocalBroadcast.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        if ( sbn.getPackageName().equals("ru.dradatra.mymusic") ||
                sbn.getPackageName().equals("ru.dradatra.mymusic.debug") ||
                sbn.getPackageName().equals("ru.yandex.yandexnavi") ) {

            // A removal sends only the package name, with no content.
            Intent intent = new Intent("ru.dradatra.mycarlauncher.NOTIFICATION_REMOVED");
            intent.putExtra("packageName", sbn.getPackageName());
            LocalBroadcast.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        }
    }
}

package app.launcher;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import ru.dradatra.mycarlauncher.MainActivity;

public abstract class NotificationHelper {
    public static NotificationChannel createServiceChannel() {
        // The channel is identified by the ID string, so changing it creates a separate channel.
        return new NotificationChannel("ru.dradatra.mycarlauncher.SERVICE_NOTIFICATION", "GNSS", NotificationManager.IMPORTANCE_LOW);
    }

    public static void launchForegroundService(MainActivity mainActivity, Intent intent) {
        // A service started this way must call startForeground soon after, or the system stops it.
        mainActivity.startForegroundService(intent);
    }
}

/*
 * Static helpers hand runtime permission calls on to Activity, from API 23. Results of
 * requestPermissions arrive later in onRequestPermissionsResult with the same request code.
 */
package compat;

import android.app.Activity;

/**
 * Runtime permission calls, handed on to the platform.
 */
public abstract class PermissionCompat
{
    public static boolean shouldShowRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }
}

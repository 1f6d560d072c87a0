package compat;

import android.app.Activity;

/**
 * The permission rationale check from API 32, handed on to the platform.
 */
public abstract class PermissionCompat32
{
    public static boolean shouldShowRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}

package compat;

import android.app.Activity;

/**
 * The permission rationale check on API 31, handed on to the platform.
 */
public abstract class PermissionCompat31
{
    public static boolean shouldShowRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}

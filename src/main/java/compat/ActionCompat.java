/*
 * Unchecked cast where a wrong type throws ClassCastException and null passes through.
 */
package compat;

import android.app.Notification;

public abstract class ActionCompat
{
    public static Notification.Action checkCast(Object action)
    {
        return (Notification.Action) action;
    }
}

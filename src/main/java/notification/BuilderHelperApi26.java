/*
 * Static helpers for newer notification builder features: a factory that ties a new builder to a
 * notification channel, and setters for badge icon type, settings text, shortcut id, timeout and
 * group alert behaviour, each forwarding its argument unchanged.
 */
package notification;

import android.app.Notification;
import android.content.Context;

public abstract class BuilderHelperApi26
{
    /**
     * channelId names the channel the notification is posted to; nothing else is set.
     */
    public static Notification.Builder createBuilder(Context context, String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

    public static void setBadgeIconType(Notification.Builder builder, int icon)
    {
        builder.setBadgeIconType(icon);
    }

    public static void setSettingsText(Notification.Builder builder, CharSequence text)
    {
        builder.setSettingsText(text);
    }

    public static void setShortcutId(Notification.Builder builder, String shortcutId)
    {
        builder.setShortcutId(shortcutId);
    }

    /**
     * After durationMs milliseconds the notification is cancelled if still showing.
     */
    public static void setTimeoutAfter(Notification.Builder builder, long durationMs)
    {
        builder.setTimeoutAfter(durationMs);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder, int groupAlertBehavior)
    {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }
}

/*
 * Static helpers setting whether the system may add contextual actions, and the bubble metadata,
 * on a notification builder.
 */
package notification;

import android.app.Notification;

public abstract class BuilderHelperApi29
{
    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed)
    {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata data)
    {
        builder.setBubbleMetadata(data);
    }
}

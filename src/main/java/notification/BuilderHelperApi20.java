/*
 * Static helpers forwarding local-only, group key, sort key and group-summary settings unchanged
 * to a notification builder.
 */
package notification;

import android.app.Notification;

public abstract class BuilderHelperApi20
{
    public static void setLocalOnly(Notification.Builder builder, boolean localOnly)
    {
        builder.setLocalOnly(localOnly);
    }

    public static void setGroup(Notification.Builder builder, String groupKey)
    {
        builder.setGroup(groupKey);
    }

    public static void setSortKey(Notification.Builder builder, String sortKey)
    {
        builder.setSortKey(sortKey);
    }

    /**
     * Marks the notification as the summary of the group named through setGroup.
     */
    public static void setGroupSummary(Notification.Builder builder, boolean isGroupSummary)
    {
        builder.setGroupSummary(isGroupSummary);
    }
}

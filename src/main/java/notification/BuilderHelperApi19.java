/*
 * Static helper that sets the large icon bitmap on a notification builder.
 */
package notification;

import android.app.Notification;
import android.graphics.Bitmap;

public abstract class BuilderHelperApi19
{
    public static void setLargeIcon(Notification.Builder builder, Bitmap icon)
    {
        builder.setLargeIcon(icon);
    }
}

/*
 * Static helper that sets the remote input history texts on a notification builder.
 */
package notification;

import android.app.Notification;

public abstract class BuilderHelperApi24
{
    public static void setRemoteInputHistory(Notification.Builder builder, CharSequence[] text)
    {
        builder.setRemoteInputHistory(text);
    }
}

/*
 * Static helpers forwarding category, accent colour, lock-screen visibility, public version, sound
 * with audio attributes and a person to a notification builder; each only passes its arguments on.
 */
package notification;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

public abstract class BuilderHelperApi21
{
    public static void setCategory(Notification.Builder builder, String category)
    {
        builder.setCategory(category);
    }

    public static void setColor(Notification.Builder builder, int argb)
    {
        builder.setColor(argb);
    }

    public static void setVisibility(Notification.Builder builder, int visibility)
    {
        builder.setVisibility(visibility);
    }

    /**
     * The given notification is shown in place of this one where the visibility hides its content.
     */
    public static void setPublicVersion(Notification.Builder builder, Notification notification)
    {
        builder.setPublicVersion(notification);
    }

    public static void setSound(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes)
    {
        builder.setSound(sound, audioAttributes);
    }

    /**
     * The person is given as a URI string.
     */
    public static void addPerson(Notification.Builder builder, String uri)
    {
        builder.addPerson(uri);
    }
}

/*
 * Static helpers set an ImageView's image tint list and tint mode through the view's own setters,
 * which exist from API 21.
 */
package app.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public abstract class ImageViewTint
{
    public static void setImageTintList(ImageView view, ColorStateList tint)
    {
        view.setImageTintList(tint);
    }

    public static void setImageTintMode(ImageView view, PorterDuff.Mode mode)
    {
        view.setImageTintMode(mode);
    }
}

/*
 * Static helper that loads a drawable resource by id, styled with the given theme.
 */
package resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public abstract class DrawableLoader
{
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
    {
        return res.getDrawable(id, theme);
    }
}

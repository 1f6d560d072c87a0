package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class DrawableTint
{
    /**
     * Tints the drawable with the colour that the tint list gives for the state.
     */
    public static void tintDrawable(Drawable drawable, TintList tint, int[] state)
    {
        drawable.setTint(tint.getColorForState(state, tint.getDefaultColor()));
    }
}

package app.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public abstract class DrawableHelper
{
    /**
     * Makes the drawable apply its current state again.
     */
    public static void fixDrawable(Drawable drawable)
    {
        int[] state = drawable.getState();
        drawable.setState(new int[] {android.R.attr.state_checked});
        drawable.setState(state);
    }

    /**
     * Maps the tintMode attribute's value to its mode; other values give defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode)
    {
        switch (value)
        {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}

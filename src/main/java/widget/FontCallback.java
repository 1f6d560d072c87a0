/*
 * A callback that receives the typeface to apply.
 */
package widget;

import android.graphics.Typeface;

public interface FontCallback
{
    void applyTypeface(Typeface typeface);
}

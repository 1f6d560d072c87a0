/*
 * Wraps the TypedArray from obtainStyledAttributes, so callers read values by index and then call
 * recycle once, after which the array must not be read.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The styled attributes of a view, read from the context's theme.
 */
public final class StyledAttributes
{
    public final TypedArray typedArray;

    private StyledAttributes(TypedArray typedArray)
    {
        this.typedArray = typedArray;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr,
                                          int defStyleRes)
    {
        return new StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public ColorStateList getColorStateList(int index)
    {
        // index is a position in the attrs array passed to obtain, not an attribute id, and the
        // result is null when that attribute is unset.
        return typedArray.getColorStateList(index);
    }

    public void recycle()
    {
        typedArray.recycle();
    }
}

package app.drawable;

import android.content.res.ColorStateList;

/**
 * The tint colours of a view, one per drawable state.
 */
public final class TintList extends ColorStateList
{
    public TintList(int[][] states, int[] colors)
    {
        super(states, colors);
    }
}

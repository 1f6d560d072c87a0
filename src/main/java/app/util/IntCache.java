package app.util;

import android.util.SparseIntArray;

/**
 * Int-to-int values, sized for the given capacity.
 */
public final class IntCache extends SparseIntArray
{
    public IntCache(int capacity)
    {
        super(capacity);
    }
}

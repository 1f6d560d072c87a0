package collection;

import java.util.LinkedHashSet;

/**
 * A set that keeps insertion order, sized for the given capacity.
 */
public final class CompactSet<E> extends LinkedHashSet<E>
{
    public CompactSet(int capacity)
    {
        super(capacity);
    }
}

/*
 * A per-thread TypedValue slot; it starts empty on each thread.
 */
package resources;

import android.util.TypedValue;

public abstract class ResourceCache
{
    public static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();
}

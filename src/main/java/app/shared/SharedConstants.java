/*
 * Holds one static IntCache, built with the argument 19 and shared by every subclass.
 */
package app.shared;

import app.util.IntCache;

public abstract class SharedConstants {
    public static final IntCache sharedPool = new IntCache(19);
}

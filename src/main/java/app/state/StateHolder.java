/*
 * Holds a volatile state object that STATE_UPDATER can read and swap atomically, plus a plain
 * refCount counter.
 */
package app.state;

import app.shared.SharedConstants;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateHolder extends SharedConstants {
    /**
     * The updater finds the field by the name "_state", so renaming the field makes class
     * initialization fail.
     */
    public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "_state");
    public int refCount;
    private volatile Object _state;

    public StateHolder(Object obj) {
        _state = obj;
    }
}

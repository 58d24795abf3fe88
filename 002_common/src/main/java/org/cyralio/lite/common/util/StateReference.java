/*
 * Holds a volatile int state that getState reads and subclasses can change atomically through the
 * shared STATE_UPDATER.
 */
package org.cyralio.lite.common.util;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * State change reference.
 *
 */
public class StateReference {

    protected static final AtomicIntegerFieldUpdater<StateReference> STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(StateReference.class, "state");

    protected volatile int state;

    public int getState() {
        return state;
    }
}

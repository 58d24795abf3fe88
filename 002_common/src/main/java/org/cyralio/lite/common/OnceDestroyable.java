package org.cyralio.lite.common;

/**
 * Destroyed at most once.
 */
public interface OnceDestroyable {

    /**
     * True only for the call that actually destroyed the object.
     */
    boolean destroy();
}

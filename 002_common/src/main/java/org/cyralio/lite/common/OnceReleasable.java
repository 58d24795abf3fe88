package org.cyralio.lite.common;

/**
 * A resource released at most once.
 */
public interface OnceReleasable {

    /**
     * True only for the call that actually released the resource.
     */
    boolean release();
}

package org.cyralio.lite.common;

/**
 * A resource that can be released. The default release does nothing, for objects that hold
 * nothing to free.
 */
public interface Releasable {

    default void release() {
    }
}

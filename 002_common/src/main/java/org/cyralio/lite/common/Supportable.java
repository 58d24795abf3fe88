package org.cyralio.lite.common;

/**
 * Whether this object handles the given target.
 */
public interface Supportable<T> {

    boolean supports(T t);
}

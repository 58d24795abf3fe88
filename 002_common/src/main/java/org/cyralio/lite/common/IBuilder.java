/*
 * Builder contract: build returns the finished object of type T.
 */
package org.cyralio.lite.common;

public interface IBuilder<T> {

    T build();
}

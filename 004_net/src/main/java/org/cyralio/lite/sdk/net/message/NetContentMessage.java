/*
 * A message that exposes a typed content value through content().
 */
package org.cyralio.lite.sdk.net.message;

public interface NetContentMessage<T> extends NetMessage {
    T content();
}

/*
 * Contract for an asynchronous completion with a tag value, a completion check, blocking waits and
 * listeners.
 */
package org.cyralio.lite.sdk.net.promise;

public interface Promise {
    Promise flag(Object flag);

    <T> T flag();

    boolean isCompleted();

    Promise sync();

    Promise sync(long timeoutMilli);

    Promise addListener(PromiseListener listener);
}

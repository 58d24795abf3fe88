/*
 * A promise with a typed result, whose overrides narrow return types so sync().result() needs no
 * cast.
 */
package org.cyralio.lite.sdk.net.promise;

public interface ResultPromise<T> extends Promise {

    @Override
    ResultPromise<T> sync();

    @Override
    ResultPromise<T> sync(long timeoutMilli);

    @Override
    ResultPromise<T> addListener(PromiseListener listener);

    @Override
    ResultPromise<T> flag(Object flag);

    T result();
}

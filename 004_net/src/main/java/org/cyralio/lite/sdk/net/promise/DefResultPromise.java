/*
 * A promise that ends either in success (state 200) holding a result or in failure (state 400)
 * holding an error. A value is stored and completed is called only when tryCompleted wins, and
 * later calls just return this. The overrides narrow return types to ResultPromise so calls can be
 * chained.
 */
package org.cyralio.lite.sdk.net.promise;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class DefResultPromise<T> extends AbstractPromise implements ResultPromise<T> {
    protected Object result;
    protected Throwable error;

    @Override
    public ResultPromise<T> flag(Object flag) {
        return (ResultPromise<T>) super.flag(flag);
    }

    @Override
    public ResultPromise<T> sync() {
        return (ResultPromise<T>) super.sync();
    }

    @Override
    public ResultPromise<T> sync(long timeoutMilli) {
        return (ResultPromise<T>) super.sync(timeoutMilli);
    }

    @Override
    public ResultPromise<T> addListener(PromiseListener listener) {
        return (ResultPromise<T>) super.addListener(listener);
    }

    public final ResultPromise<T> success() {
        return success(null);
    }

    public final ResultPromise<T> success(Object result) {
        if (tryCompleted(200)) {
            // The result is set before completed() is called, so it is in place for whatever
            // completed() triggers.
            this.result = result;
            completed();
        }
        return this;
    }

    public final ResultPromise<T> failure() {
        return failure(null);
    }

    public final ResultPromise<T> failure(Throwable error) {
        if (tryCompleted(400)) {
            this.error = error;
            completed();
        }
        return this;
    }

    public final boolean isSuccess() {
        return getState() == 200;
    }

    public final boolean isFailure() {
        return getState() == 400;
    }

    @Override
    public final T result() {
        // This is an unchecked cast, and it returns null until a success stores a value.
        return (T) result;
    }

    public final Throwable error() {
        return error;
    }
}

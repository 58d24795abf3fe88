/*
 * Static factories that create open or already-completed result promises, tasks around a Runnable
 * or Callable, and any-or-all composites.
 */
package org.cyralio.lite.sdk.net.promise;

import java.util.concurrent.Callable;

public class Promises {

    public static SignalPromise signalPromise() {
        return new SignalPromise();
    }

    public static SignalPromise signalPromise(int count) {
        return new SignalPromise(count);
    }

    public static <T> ResultPromise<T> resultPromise(T result) {
        return new DefResultPromise<T>().success(result);
    }

    /**
     * Overload resolution picks this form for a Throwable argument, so resultPromise(ex) records a
     * failure rather than a success holding ex.
     */
    public static <T> ResultPromise<T> resultPromise(Throwable error) {
        return new DefResultPromise<T>().failure(error);
    }

    public static <T> DefResultPromise<T> resultPromise() {
        return new DefResultPromise<>();
    }

    public static <T> ResultPromiseTask<T> promiseTask(Runnable cmd) {
        return new ResultPromiseTask<>(cmd);
    }

    public static <T> ResultPromiseTask<T> promiseTask(Callable<T> callable) {
        return new ResultPromiseTask<>(callable);
    }

    public static Promise anyPromise(Promise... promises) {
        return new CompositePromise(true, promises);
    }

    public static Promise allPromise(Promise... promises) {
        return new CompositePromise(false, promises);
    }
}

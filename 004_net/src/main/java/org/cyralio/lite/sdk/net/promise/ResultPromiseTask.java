/*
 * Runs a wrapped Runnable or Callable and records its return as success or its throwable as
 * failure, and also acts as a Future. State 1 marks running and 500 marks canceled, both set via
 * casState. The Future getters block through sync and wrap a stored error in ExecutionException.
 */
package org.cyralio.lite.sdk.net.promise;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

public class ResultPromiseTask<T> extends DefResultPromise<T> implements Runnable, Future<T> {

    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCELED = 500;
    private final Runnable cmd;
    private final Callable<T> callable;

    protected ResultPromiseTask() {
        cmd = null;
        callable = null;
    }

    public ResultPromiseTask(Runnable cmd) {
        this.cmd = cmd;
        callable = null;
    }

    public ResultPromiseTask(Callable<T> callable) {
        this.cmd = null;
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    public final void run() {
        // The work runs only when casState(STATE_RUNNING) succeeds; otherwise run returns at once.
        if (casState(STATE_RUNNING)) {
            try {
                T result = run0();
                success(result);
            } catch (Throwable th) {
                failure(th);
                // After the failure is recorded, the throwable is rethrown, and SneakyThrows lets
                // checked exceptions through.
                throw th;
            }
        }
    }

    protected T run0() throws Throwable {
        if (cmd != null) {
            cmd.run();
            return null;
        } else if (callable != null) {
            return callable.call();
        } else {
            return null;
        }
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return getState() == STATE_CANCELED || casState(STATE_CANCELED);
    }

    @Override
    public final boolean isCancelled() {
        return getState() == STATE_CANCELED;
    }

    @Override
    public final boolean isDone() {
        return isCompleted();
    }

    @Override
    public final T get() throws ExecutionException {
        sync();
        Throwable error = error();
        if (error != null) throw new ExecutionException(error);
        return result();
    }

    @Override
    public final T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
        sync(unit.toMillis(timeout));
        // The isDone check catches a sync that returned because the timeout ran out.
        if (!isDone()) throw new TimeoutException();
        Throwable error = error();
        if (error != null) throw new ExecutionException(error);
        return result();
    }
}

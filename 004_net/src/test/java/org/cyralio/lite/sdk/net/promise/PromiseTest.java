/*
 * Exercises the promise types that Promises builds: result promises with waiters and listeners,
 * tasks that also act as Futures and can be cancelled, a signal that completes after a set number
 * of finish calls, and the any/all combinators. Some completions happen on other threads, so waits
 * use sync with a timeout, join or Future.get.
 */
package org.cyralio.lite.sdk.net.promise;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class PromiseTest {

    @Test
    void resultPromiseWakesWaitersAndCallsListeners() throws Exception {
        DefResultPromise<String> p = Promises.resultPromise();
        List<Object> seen = new CopyOnWriteArrayList<>();
        p.addListener(x -> seen.add(((ResultPromise<?>) x).result()));
        // Nothing completes the promise within 20 ms, so this returns through the timeout with the
        // promise still open.
        assertFalse(p.sync(20).isCompleted(), "sync(ms) returns on timeout");
        Thread t = Thread.ofPlatform().start(() -> {
            sleep(50);
            p.success("ok");
        });
        // Blocks until the other thread calls success about 50 ms later.
        assertEquals("ok", p.sync().result());
        t.join();
        // The listener added before completion ran exactly once, with the result.
        assertEquals(List.of("ok"), seen);
        // a second completion is ignored; a listener on a completed promise runs at once
        p.failure(new IllegalStateException());
        assertTrue(p.isSuccess());
        AtomicBoolean now = new AtomicBoolean();
        // A promise built from an exception is already complete, so the listener runs inside
        // addListener.
        Promises.resultPromise(new IOException()).addListener(x -> now.set(true));
        assertTrue(now.get());
    }

    @Test
    void taskRunsAsFutureAndCancelWakesWaiters() throws Exception {
        var executor = Executors.newSingleThreadExecutor();
        ResultPromiseTask<Integer> ok = Promises.promiseTask(() -> 42);
        executor.execute(ok);
        assertEquals(42, ok.get(5, TimeUnit.SECONDS));
        executor.shutdown();

        ResultPromiseTask<Integer> bad = Promises.promiseTask((Callable<Integer>) () -> {
            throw new IOException("x");
        });
        // run rethrows the callable's IOException, while get wraps it in ExecutionException.
        assertThrows(IOException.class, bad::run);
        assertInstanceOf(IOException.class, assertThrows(ExecutionException.class, bad::get).getCause());
        // The task is never run, so get times out after 10 ms.
        assertThrows(TimeoutException.class, () -> Promises.promiseTask(() -> {}).get(10, TimeUnit.MILLISECONDS));

        AtomicBoolean ran = new AtomicBoolean();
        ResultPromiseTask<Object> cancelled = Promises.promiseTask(() -> ran.set(true));
        var waiter = CompletableFuture.runAsync(cancelled::sync);
        sleep(50);
        // Cancelling a promise that hasn't started completes it and wakes the thread blocked in
        // sync.
        assertTrue(cancelled.cancel(false));
        waiter.get(5, TimeUnit.SECONDS);
        // A cancelled task skips its body when run later.
        cancelled.run();
        assertFalse(ran.get());
        assertTrue(cancelled.isCancelled() && cancelled.isDone());
    }

    @Test
    void signalCompletesOnTheNthFinish() {
        SignalPromise signal = Promises.signalPromise(3);
        // Two of the three required finish calls.
        signal.finish().finish();
        assertFalse(signal.isCompleted());
        assertTrue(signal.finish().sync(1000).isCompleted());
    }

    @Test
    void anyAndAllCountEveryCompletion() {
        DefResultPromise<Object> a = Promises.resultPromise();
        DefResultPromise<Object> b = Promises.resultPromise();
        Promise any = Promises.anyPromise(a, b);
        Promise all = Promises.allPromise(a, b, Promises.resultPromise("done"));
        // One failure is enough for any; all still waits on a, since the third promise is already
        // done.
        b.failure(new IOException());
        assertTrue(any.isCompleted());
        assertFalse(all.isCompleted());
        a.success(1);
        assertTrue(all.sync(1000).isCompleted());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

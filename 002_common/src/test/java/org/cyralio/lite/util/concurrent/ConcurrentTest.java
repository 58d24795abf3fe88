/*
 * Checks two concurrency helpers. A TaskWorker must run all submitted tasks in submission order on
 * one thread and keep going after a task throws. A PeriodMonitor must keep invoking its action
 * despite exceptions and stop invoking it after shutdown.
 */
package org.cyralio.lite.util.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ConcurrentTest {

    @Test
    void taskWorkerRunsTasksInOrderOnOneThread() throws InterruptedException {
        TaskWorker[] workers = TaskWorker.createWorkers(2);
        assertEquals(2, workers.length);
        // Plain lists are enough: only the worker thread writes them. The latch await gives the
        // test thread a happens-before view of those writes.
        List<Integer> seen = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(500);
        for (int i = 0; i < 500; i++) {
            int value = i;
            workers[0].execute(() -> {
                seen.add(value);
                threads.add(Thread.currentThread());
                done.countDown();
                if (value == 3) {
                    // Task 3 throws. Tasks 4..499 must still run for the latch to reach zero.
                    throw new IllegalStateException("worker must go on");
                }
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(IntStream.range(0, 500).boxed().toList(), seen);
        // A distinct count of 1 shows that all 500 tasks ran on the same thread.
        assertEquals(1, threads.stream().distinct().count());
    }

    @Test
    void periodMonitorRepeatsDespiteFailuresUntilShutdown() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch three = new CountDownLatch(3);
        // Thread::new is the thread factory. The action always throws, so reaching three runs
        // proves failures do not end the repetition. The third argument is the period given to the
        // monitor.
        PeriodMonitor monitor = new PeriodMonitor(Thread::new, () -> {
            runs.incrementAndGet();
            three.countDown();
            throw new IllegalStateException("next run must still happen");
        }, 20);
        monitor.start();
        assertTrue(three.await(5, TimeUnit.SECONDS));
        monitor.shutdown();
        // The first pause lets a run already under way finish. The count is then sampled, and it
        // must not change over the next 100 ms.
        Thread.sleep(50);
        int stopped = runs.get();
        Thread.sleep(100);
        assertEquals(stopped, runs.get());
    }
}

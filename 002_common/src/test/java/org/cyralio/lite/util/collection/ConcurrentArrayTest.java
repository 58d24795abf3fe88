/*
 * Checks RingIntArray as a bounded FIFO of ints and StackReferenceArray as a bounded LIFO of
 * references. Each is first used on one thread to check order, the capacity limit and the empty
 * result. Each is then filled to capacity with 64 distinct values and churned by many threads that
 * poll a value and put it back. The test then checks that no add was refused and that every value
 * is still present.
 */
package org.cyralio.lite.util.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ConcurrentArrayTest {

    /**
     * Each thread repeatedly polls a value and adds it back; at the end every value is present
     * exactly once.
     */
    private static void churn(Runnable step) throws InterruptedException {
        // 8 threads times 20,000 steps gives 160,000 poll/add steps against one shared structure.
        int threads = 8;
        CountDownLatch done = new CountDownLatch(threads);
        for (int t = 0; t < threads; t++) {
            new Thread(() -> {
                for (int i = 0; i < 20_000; i++) {
                    step.run();
                }
                done.countDown();
            }).start();
        }
        // The await has no timeout, so a step that blocks forever hangs the test rather than
        // failing it.
        done.await();
    }

    @Test
    void ringIsFifoBoundedAndThreadSafe() throws InterruptedException {
        RingIntArray ring = new RingIntArray(3);
        // An empty ring does not throw. It returns a sentinel int that IntQueue.isNull recognizes.
        assertTrue(IntQueue.isNull(ring.poll()));
        assertTrue(ring.add(1) && ring.add(2) && ring.add(3));
        // At capacity 3, a fourth add returns false instead of overwriting the oldest value.
        assertFalse(ring.add(4));
        assertEquals(1, ring.poll());
        // Polling 1 freed a slot, so the ring wraps and accepts 4. The remaining order is 2, 3, 4.
        assertTrue(ring.add(4));
        assertEquals(3, ring.size());
        assertEquals(2, ring.poll());
        assertEquals(3, ring.poll());
        assertEquals(4, ring.poll());
        assertTrue(IntQueue.isNull(ring.poll()));

        RingIntArray shared = new RingIntArray(64);
        for (int i = 0; i < 64; i++) {
            shared.add(i);
        }
        AtomicInteger lost = new AtomicInteger();
        churn(() -> {
            int v = shared.poll();
            // All 64 values fit in 64 slots, and a value has just been taken out. Adding it back
            // should always find room, so any refused add counts as lost.
            if (!IntQueue.isNull(v) && !shared.add(v)) {
                lost.incrementAndGet();
            }
        });
        assertEquals(0, lost.get());
        assertEquals(64, shared.size());
        boolean[] present = new boolean[64];
        for (int i = 0; i < 64; i++) {
            // Each polled value marks its index. A lost or duplicated value would leave some index
            // unmarked.
            present[shared.poll()] = true;
        }
        for (boolean p : present) {
            assertTrue(p);
        }
    }

    @Test
    void stackIsLifoBoundedAndThreadSafe() throws InterruptedException {
        StackReferenceArray<String> stack = new StackReferenceArray<>(2);
        assertNull(stack.poll());
        // tryPoll on an empty stack also gives null.
        assertNull(stack.tryPoll());
        assertTrue(stack.add("a"));
        assertTrue(stack.add("b"));
        assertFalse(stack.add("c"));
        // LIFO order: the last value added, "b", comes out first.
        assertEquals("b", stack.poll());
        assertEquals("a", stack.tryPoll());
        assertNull(stack.poll());

        StackReferenceArray<Integer> shared = new StackReferenceArray<>(64);
        for (int i = 0; i < 64; i++) {
            shared.add(i);
        }
        AtomicInteger lost = new AtomicInteger();
        churn(() -> {
            // When tryPoll returns null, the step falls back to poll, so both take paths run under
            // contention.
            Integer v = shared.tryPoll();
            if (v == null) {
                v = shared.poll();
            }
            if (v != null && !shared.add(v)) {
                lost.incrementAndGet();
            }
        });
        assertEquals(0, lost.get());
        var values = ConcurrentHashMap.<Integer>newKeySet();
        Integer v;
        while ((v = shared.poll()) != null) {
            values.add(v);
        }
        // Exactly 64 distinct values went in. Collecting 64 distinct values back shows none was
        // lost.
        assertEquals(64, values.size());
    }
}

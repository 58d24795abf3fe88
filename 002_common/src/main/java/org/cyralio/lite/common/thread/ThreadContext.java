/*
 * A typed key into the per-thread context store. Each instance takes the next number from a shared
 * counter as its slot index. Its methods read, set or clear that slot through static methods of
 * ThreadContextMap.
 */
package org.cyralio.lite.common.thread;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class ThreadContext<T> {

    private static final AtomicInteger contextIdx = new AtomicInteger(0);
    private final int idx;
    private final Supplier<T> supplier;

    public ThreadContext() {
        // getAndIncrement gives each instance a distinct index starting from 0, even when
        // instances are created on several threads at once.
        this.idx = contextIdx.getAndIncrement();
        this.supplier = null;
    }

    public ThreadContext(Supplier<T> supplier) {
        this.idx = contextIdx.getAndIncrement();
        this.supplier = supplier;
    }

    public T val() {
        // Unlike get, this passes no supplier.
        return ThreadContextMap.getContext(idx, null);
    }

    public T get() {
        return ThreadContextMap.getContext(idx, supplier);
    }

    public T get(Supplier<T> supplier) {
        return ThreadContextMap.getContext(idx, supplier);
    }

    public T get(T defaultValue) {
        return ThreadContextMap.getContext(idx, defaultValue);
    }

    public T set(T context) {
        return ThreadContextMap.setContext(idx, context);
    }

    public T remove() {
        return ThreadContextMap.clearContext(idx);
    }

}

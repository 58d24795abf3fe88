package org.cyralio.lite.spring;

import java.util.function.Supplier;

/**
 * Lazy, once-only value. The supplier runs on the first get(); if it throws, the next get() tries
 * again.
 */
public class InstanceHolder<T> {

    public static <T> InstanceHolder<T> of(Supplier<? extends T> supplier) {
        return new InstanceHolder<>(supplier);
    }

    private final Supplier<? extends T> supplier;
    private volatile boolean created;
    private T instance;

    private InstanceHolder(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        if (!created) {
            synchronized (this) {
                if (!created) {
                    instance = supplier.get();
                    created = true;
                }
            }
        }
        return instance;
    }
}

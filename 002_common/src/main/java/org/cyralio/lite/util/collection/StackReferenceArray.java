package org.cyralio.lite.util.collection;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Fixed-capacity LIFO stack. Thread-safe; poll and add wait for the lock, tryPoll does not.
 */
public class StackReferenceArray<E> {

    private final Object[] values;
    private final ReentrantLock lock = new ReentrantLock();
    private int size;

    public StackReferenceArray(int capacity) {
        this.values = new Object[capacity];
    }

    /**
     * False when the stack is full.
     */
    public boolean add(E value) {
        lock.lock();
        try {
            if (size == values.length) {
                return false;
            }
            values[size++] = value;
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The last added value, or null when empty.
     */
    public E poll() {
        lock.lock();
        try {
            return poll0();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Like poll, but gives null at once when another thread holds the stack.
     */
    public E tryPoll() {
        if (!lock.tryLock()) {
            return null;
        }
        try {
            return poll0();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private E poll0() {
        if (size == 0) {
            return null;
        }
        int i = --size;
        E value = (E) values[i];
        values[i] = null;
        return value;
    }
}

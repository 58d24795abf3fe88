package org.cyralio.lite.util.collection;

/**
 * Fixed-capacity FIFO ring of ints. Thread-safe: add and poll may be called from any thread.
 */
public class RingIntArray implements IntQueue {

    private final int[] values;
    private int head;
    private volatile int size;

    public RingIntArray(int capacity) {
        this.values = new int[capacity];
    }

    /**
     * False when the ring is full.
     */
    public synchronized boolean add(int value) {
        if (size == values.length) {
            return false;
        }
        int tail = head + size;
        values[tail < values.length ? tail : tail - values.length] = value;
        size++;
        return true;
    }

    public synchronized int poll() {
        if (size == 0) {
            return NULL_VALUE;
        }
        int value = values[head];
        head = head + 1 == values.length ? 0 : head + 1;
        size--;
        return value;
    }

    /**
     * A snapshot; another thread may change it right after.
     */
    public int size() {
        return size;
    }
}

package org.cyralio.lite.sdk.net.promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cyralio.lite.common.util.StateReference;

/**
 * States: 0 new, 1 running, 200 success, 400 failure, 500 cancelled; 200 and above are terminal.
 * Waiters and listeners are served by completed(), which subclasses call once the result is stored.
 */
public abstract class AbstractPromise extends StateReference implements Promise {

    private Object flag;
    private List<PromiseListener> listeners;
    /**
     * Set by completed() under the lock; sync() waits for it rather than for the state.
     */
    private boolean done;

    @Override
    public Promise flag(Object flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public <T> T flag() {
        return (T) flag;
    }

    @Override
    public boolean isCompleted() {
        return state >= 200;
    }

    @Override
    public Promise sync() {
        boolean interrupted = false;
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    /**
     * Returns when completed or after the timeout, whichever comes first; an interrupt also ends the wait.
     */
    @Override
    public Promise sync(long timeoutMilli) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMilli);
        synchronized (this) {
            long remain;
            while (!done && (remain = deadline - System.nanoTime()) > 0) {
                try {
                    TimeUnit.NANOSECONDS.timedWait(this, remain);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return this;
    }

    /**
     * A listener added after completion is called at once, on the calling thread.
     */
    @Override
    public Promise addListener(PromiseListener listener) {
        synchronized (this) {
            if (!done) {
                if (listeners == null) {
                    listeners = new ArrayList<>(2);
                }
                listeners.add(listener);
                return this;
            }
        }
        listener.onCompleted(this);
        return this;
    }

    /**
     * Moves any non-terminal state (0 or 1) to newState; false once the state is terminal.
     */
    protected boolean tryCompleted(int newState) {
        for (int s; (s = state) < 200; ) {
            if (STATE_UPDATER.compareAndSet(this, s, newState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves state 0 to newState. A terminal newState (cancel) completes the promise here, since no
     * result follows.
     */
    protected boolean casState(int newState) {
        if (!STATE_UPDATER.compareAndSet(this, 0, newState)) {
            return false;
        }
        if (newState >= 200) {
            completed();
        }
        return true;
    }

    /**
     * Wakes every waiter, then runs the listeners added so far, each once.
     */
    protected void completed() {
        List<PromiseListener> local;
        synchronized (this) {
            done = true;
            local = listeners;
            listeners = null;
            notifyAll();
        }
        if (local != null) {
            for (PromiseListener listener : local) {
                listener.onCompleted(this);
            }
        }
    }
}

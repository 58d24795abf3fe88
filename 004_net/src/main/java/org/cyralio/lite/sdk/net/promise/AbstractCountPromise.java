/*
 * A promise that calls completed once countDown has run as many times as the starting count and
 * tryCompleted(200) succeeds.
 */
package org.cyralio.lite.sdk.net.promise;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class AbstractCountPromise extends AbstractPromise {
    private static final AtomicIntegerFieldUpdater<AbstractCountPromise> COUNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractCountPromise.class, "count");
    private volatile int count;

    public AbstractCountPromise() {
        this(1);
    }

    public AbstractCountPromise(int count) {
        this.count = count;
    }

    protected void countDown() {
        if (reduceCount() && tryCompleted(200)) {
            completed();
        }
    }

    private boolean reduceCount() {
        // Each caller's CAS takes one step. For example, from count 2, two callers get false and
        // then true, and any later call sees 0 and returns false.
        for (; ; ) {
            int tmp = count;
            if (tmp <= 0) {
                return false;
            }
            if (COUNT_UPDATER.compareAndSet(this, tmp, tmp - 1)) {
                return tmp == 1;
            }
        }
    }
}

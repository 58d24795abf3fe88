/*
 * Joins several promises into one, and a single shared listener counts down on each child
 * completion.
 */
package org.cyralio.lite.sdk.net.promise;

public class CompositePromise extends AbstractCountPromise {

    private final Promise[] promises;
    private final boolean any;

    public CompositePromise(boolean any, Promise... promises) {
        // In any mode the count is 1, so the first child to complete finishes it. In all mode,
        // three children give a count of 3, so it finishes after the third.
        super(any ? 1 : promises.length);
        this.promises = promises;
        this.any = any;
        CombinePromiseListener listener = new CombinePromiseListener(this);
        for (Promise promise : promises) {
            promise.addListener(listener);
        }
    }

    public Promise[] getPromises() {
        return promises;
    }

    public boolean isAny() {
        return any;
    }

    private static class CombinePromiseListener implements PromiseListener {
        private final CompositePromise p;

        private CombinePromiseListener(CompositePromise p) {
            this.p = p;
        }

        @Override
        public void onCompleted(Promise promise) {
            p.countDown();
        }
    }
}

/*
 * Counts down once per finish call and completes after count calls, one by default.
 */
package org.cyralio.lite.sdk.net.promise;

public class SignalPromise extends AbstractCountPromise {
    public SignalPromise() {
        super(1);
    }

    public SignalPromise(int count) {
        super(count);
    }

    public SignalPromise finish() {
        countDown();
        return this;
    }
}

/*
 * Callback that receives the promise when that promise completes.
 */
package org.cyralio.lite.sdk.net.promise;

public interface PromiseListener {
    void onCompleted(Promise p);
}

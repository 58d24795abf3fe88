/*
 * Contract for a client-side connection opened by a single connect call.
 */
package org.cyralio.lite.sdk.net.connection;

public interface NetConnectionClient {
    void connect();
}

/*
 * Checks a connect request: accept decides whether to take it, and authenticate yields its client
 * and namespace.
 */
package org.cyralio.lite.sdk.net.session.handler;

import org.cyralio.lite.sdk.net.session.data.NetConnectRequest;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

public interface NetSessionAuthenticator {

    public boolean accept(NetConnectRequest request);

    public NetSessionInfo authenticate(NetConnectRequest request);

}

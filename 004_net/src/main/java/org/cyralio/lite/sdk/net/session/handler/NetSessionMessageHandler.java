/*
 * Handles one message of type T for a session.
 */
package org.cyralio.lite.sdk.net.session.handler;

import org.cyralio.lite.sdk.net.session.NetSession;

public interface NetSessionMessageHandler<T> {

    public void handle(NetSession session, T message);

}

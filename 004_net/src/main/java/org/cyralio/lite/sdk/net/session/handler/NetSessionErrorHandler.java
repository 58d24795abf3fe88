/*
 * Callbacks for encode and decode failures and for messages with no matching decoder or handler;
 * every method defaults to doing nothing.
 */
package org.cyralio.lite.sdk.net.session.handler;

import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.session.NetSession;

public interface NetSessionErrorHandler {
    /**
     * Shared no-op instance for when no error handling is configured.
     */
    NetSessionErrorHandler EMPTY_INSTANCE = new NetSessionErrorHandler(){};
    
    default void onMessageEncodeError(NetSession session, Object message, Throwable error) {
        // do nothings;
    }

    default void onMessageDecodeError(NetSession session, NetMessage message, Throwable error) {
        // do nothings;
    }

    default void onNotFoundMessageDecoder(NetSession session, NetMessage message) {
        // do nothings;
    }

    default void onNotFoundMessageHandler(NetSession session, Object messageObject) {
        // do nothings;
    }

}

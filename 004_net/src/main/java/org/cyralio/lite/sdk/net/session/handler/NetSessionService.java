/*
 * Lifecycle callbacks run when a session connects or disconnects; EMPTY_INSTANCE ignores both.
 */
package org.cyralio.lite.sdk.net.session.handler;

import org.cyralio.lite.sdk.net.session.NetSession;

public interface NetSessionService {

    /**
     * No-op implementation for when nothing needs to react to session changes.
     */
    NetSessionService EMPTY_INSTANCE = new NetSessionService() {

        @Override
        public void onSessionConnected(NetSession session, boolean newConnection) {
            // do nothings
        }

        @Override
        public void onSessionDisconnected(NetSession session, boolean override) {
            // do nothings
        }

    };

    public void onSessionConnected(NetSession session, boolean newConnection);

    public void onSessionDisconnected(NetSession session, boolean override);
}

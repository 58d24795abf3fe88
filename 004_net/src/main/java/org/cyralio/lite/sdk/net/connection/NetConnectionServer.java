/*
 * Server-side connection that is started with start and torn down through Destroyable's destroy.
 */
package org.cyralio.lite.sdk.net.connection;

import org.cyralio.lite.common.Destroyable;

public interface NetConnectionServer extends Destroyable {
    void start();

    @Override
    void destroy();
}

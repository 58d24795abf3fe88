/*
 * Attribute key numbered from a shared counter starting at 0, one number per instance.
 */
package org.cyralio.lite.sdk.net.session.data;

import java.util.concurrent.atomic.AtomicInteger;

public final class NetSessionAttrKey extends NetSessionKey {

    private static final AtomicInteger INC_KEY = new AtomicInteger(0);

    public NetSessionAttrKey() {
        super(INC_KEY.getAndIncrement());
    }

}

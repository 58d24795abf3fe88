/*
 * Session key whose integer the caller supplies.
 */
package org.cyralio.lite.sdk.net.session.data;

public final class NetSessionGroupKey extends NetSessionKey {

    public NetSessionGroupKey(int key) {
        super(key);
    }

}

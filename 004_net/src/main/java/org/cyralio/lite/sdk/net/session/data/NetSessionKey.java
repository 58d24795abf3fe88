/*
 * Base for session keys, holding one fixed integer.
 */
package org.cyralio.lite.sdk.net.session.data;

public abstract class NetSessionKey {

    private final int key;

    public NetSessionKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

}

/*
 * Keeps one client's sessions, at most one per namespace. addSession replaces the entry whose
 * namespace matches and returns the session it displaced; otherwise it appends the session and
 * returns null. remove drops a session by identity, and getSession finds a session by its
 * namespace.
 */
package org.cyralio.lite.sdk.net.session;

import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.common.util.collection.DynamicArray;

public class NetSessions extends DynamicArray<NetSession> {

    private final String clientId;

    public NetSessions(String clientId) {
        super(2, 2);
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    NetSession addSession(NetSession session) {
        String namespace = session.namespace();
        int len = this.size();
        for (int i = 0; i < len; i++) {
            NetSession s = this.directGet(i);
            if (s != null && StrUtil.equals(s.namespace(), namespace)) {
                this.directSet(i, session);
                return s;
            }
        }
        this.add(session);
        return null;
    }

    /**
     * Compares references, so a distinct but equal session object is not removed; only the first
     * match is dropped.
     */
    boolean remove(NetSession session) {
        int len = this.size();
        for (int i = 0; i < len; i++) {
            if (this.directGet(i) == session) {
                this.removeByIdx(i);
                return true;
            }
        }
        return false;
    }

    public NetSession getSession(String namespace) {
        if (namespace == null) {
            return null;
        }
        // Reads the backing array and size into locals once and scans only up to that size.
        Object[] localArray = this.array();
        int localSize = this.size();
        if (localSize > 0 && localArray != null) {
            NetSession s;
            for (int i = 0; i < localSize; i++) {
                s = (NetSession) localArray[i];
                if (s != null && StrUtil.equals(namespace, s.namespace())) {
                    return s;
                }
            }
        }
        return null;
    }
}

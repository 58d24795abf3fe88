/*
 * Keeps process-wide registries of session groups and connection servers in static arrays, so
 * every instance and static caller shares the same contents. Registration is synchronized, while
 * lookups and the instance accessors read without locking. Groups are keyed by their group key's
 * getKey() value, and accessors hand out the arrays through unmodifiableArray.
 */
package org.cyralio.lite.sdk.net;

import java.util.Objects;

import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.connection.NetConnectionServer;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;
import org.cyralio.lite.sdk.net.session.data.NetSessionGroupKey;

/**
 * 网络会话上下文
 *
 */
public class NetSessionContext {
    private static final DynamicArray<NetSessionGroup> GROUPS = new DynamicArray<>();
    private static final DynamicArray<NetConnectionServer> CONNECTION_SERVERS = new DynamicArray<>();

    public synchronized static void addGroup(NetSessionGroup group) {
        Objects.requireNonNull(group);
        // Stored under the same getKey() value that getGroup looks up, so a group is found only
        // through a key yielding that value.
        GROUPS.set(group.groupKey().getKey(), group);
    }

    public synchronized static void addServer(NetConnectionServer connectionServer) {
        // Servers are appended in registration order with no key.
        CONNECTION_SERVERS.add(connectionServer);
    }

    public static NetSessionGroup getGroup(NetSessionGroupKey groupKey) {
        // Unlike the add methods this is not synchronized.
        return GROUPS.get(groupKey.getKey());
    }

    public DynamicArray<NetSessionGroup> groups() {
        return GROUPS.unmodifiableArray();
    }

    public DynamicArray<NetConnectionServer> connectionServers() {
        return CONNECTION_SERVERS.unmodifiableArray();
    }
}

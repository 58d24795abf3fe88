/*
 * Contract for one network connection as the session group sees it. It covers identity and info,
 * the owning group, a per-session worker executor, sending either through the group's encode path
 * or raw, and attribute slots.
 */
package org.cyralio.lite.sdk.net.session;

import java.io.Closeable;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.promise.ResultPromise;
import org.cyralio.lite.sdk.net.session.data.NetSessionAttrKey;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * 网络会话
 */
public interface NetSession extends Closeable {

    String sessionId();

    Object rawConnection();

    /**
     * defaultString turns a null client id into an empty string. The group keys ConcurrentHashMap
     * entries by this value, and that map rejects null keys.
     */
    default String clientId() {
        return StringUtils.defaultString(info().getClientId());
    }

    default String namespace() {
        return StringUtils.defaultString(info().getNamespace());
    }

    long getCreateTime();

    boolean isWorkerThread();

    Executor worker();

    NetSessionGroup group();

    NetSessionInfo info();

    boolean isClosed();

    @Override
    void close();

    boolean send(Object message);

    boolean ping();

    boolean pong();

    ResultPromise<Boolean> asyncSend(Object message);

    /**
     * Takes an already encoded message. NetSessionGroupService calls it and releases the message
     * afterwards, whether it returns or throws.
     */
    boolean rawSend(NetMessage message);

    <T> T attr(NetSessionAttrKey key);

    void attr(NetSessionAttrKey key, Object value);

}

/*
 * Base for concrete sessions: it keeps the identity, owning group, info, creation time and
 * attribute slots, and hands every send to the group's NetSessionGroupService. Subclasses provide
 * the transport through isClosedImpl and closeImpl. close calls closeImpl only from the call whose
 * compare-and-set moves the state from active to closed.
 */
package org.cyralio.lite.sdk.net.session;

import org.cyralio.lite.common.util.IdUtil;
import org.cyralio.lite.common.util.StateReference;
import org.cyralio.lite.common.util.collection.DynamicArray;
import org.cyralio.lite.sdk.net.message.NetPingMessage;
import org.cyralio.lite.sdk.net.message.NetPongMessage;
import org.cyralio.lite.sdk.net.promise.Promises;
import org.cyralio.lite.sdk.net.promise.ResultPromise;
import org.cyralio.lite.sdk.net.session.data.NetSessionAttrKey;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * 网络会话父类
 */
public abstract class BasicNetSession extends StateReference implements NetSession {

    /**
     * A session starts ACTIVE; only close() changes the state, moving ACTIVE to CLOSED through a
     * compare-and-set. send and asyncSend check it before handing a non-null message on.
     */
    protected static final int STATE_ACTIVE = 1;
    protected static final int STATE_CLOSED = 0;

    /**
     * Generated per instance by IdUtil.next. AddSessionCommand compares two such ids with
     * StrUtil.leftCompare to decide which session is kept for one client and namespace.
     */
    protected final String sessionId;
    protected final NetSessionGroup sessionGroup;
    protected final NetSessionInfo sessionInfo;
    protected final DynamicArray<Object> attrs;
    protected final long createTime;
    protected long lastWriteTime;
    protected long lastReadTime;
    protected long lastPingTime;
    protected long lastPongTime;

    public BasicNetSession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo) {
        this.sessionId = IdUtil.next();
        this.sessionGroup = sessionGroup;
        this.sessionInfo = sessionInfo;
        this.createTime = System.currentTimeMillis();
        this.attrs = new DynamicArray<>();
        this.state = STATE_ACTIVE;
    }

    @Override
    public String sessionId() {
        return sessionId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public NetSessionGroup group() {
        return sessionGroup;
    }

    @Override
    public NetSessionInfo info() {
        return sessionInfo;
    }

    @Override
    public boolean send(Object message) {
        // A closed session returns false here, before the encode pipeline runs, so no encode error
        // is reported for it.
        if (message != null && state != STATE_ACTIVE) {
            return false;
        }
        return sessionGroup.groupService().sendMessage(this, message);
    }

    @Override
    public ResultPromise<Boolean> asyncSend(Object message) {
        if (message != null && state != STATE_ACTIVE) {
            // When closed, the caller gets a promise already holding FALSE rather than an error.
            return Promises.resultPromise(Boolean.FALSE);
        }
        return sessionGroup.groupService().asyncSendMessage(this, message);
    }

    @Override
    public <T> T attr(NetSessionAttrKey key) {
        // The slot index is key.getKey(). The cast is unchecked, so asking for the wrong type
        // fails with ClassCastException where the result is assigned.
        return (T) attrs.get(key.getKey());
    }

    @Override
    public void attr(NetSessionAttrKey key, Object value) {
        // Writers lock on the array itself, so concurrent set calls for different keys do not
        // interleave.
        synchronized (attrs) {
            attrs.set(key.getKey(), value);
        }
    }

    @Override
    public boolean ping() {
        // Ping and pong go through send, so they pass the same closed check and encode pipeline as
        // any other message.
        return send(new NetPingMessage());
    }

    @Override
    public boolean pong() {
        return send(new NetPongMessage());
    }

    @Override
    public boolean isClosed() {
        // Also true when the subclass reports its connection gone, even though close() has not run
        // yet.
        return state != STATE_ACTIVE || isClosedImpl();
    }

    protected abstract boolean isClosedImpl();

    @Override
    public void close() {
        // The plain read first skips the compare-and-set on an already closed session.
        if (state == STATE_ACTIVE && STATE_UPDATER.compareAndSet(this, STATE_ACTIVE, STATE_CLOSED)) {
            closeImpl();
        }
    }

    protected abstract void closeImpl();

}

/*
 * Binds a session to a Netty channel. The constructor stores the session in the channel's
 * attribute map so that getSession can recover it from the channel alone. The worker executor, the
 * thread check, the closed state and closing all delegate to the channel and its event loop.
 */
package org.cyralio.lite.sdk.net.session;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.concurrent.Executor;

import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

public abstract class NettySession<T extends Channel> extends BasicNetSession {

    /**
     * Created once when the class loads; Netty's AttributeKey.newInstance throws if a key with
     * this name already exists.
     */
    private static final AttributeKey<NetSession> SESSION_KEY = AttributeKey.newInstance("_$session$_");

    public static NetSession getSession(Channel channel) {
        return channel.attr(SESSION_KEY).get();
    }

    protected final T channel;

    public NettySession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo, T channel) {
        super(sessionGroup, sessionInfo);
        this.channel       = channel;
        channel.attr(SESSION_KEY).set(this);
    }

    @Override
    public Object rawConnection() {
        return this.channel;
    }

    @Override
    public boolean isWorkerThread() {
        return channel.eventLoop().inEventLoop();
    }

    @Override
    public Executor worker() {
        return channel.eventLoop();
    }

    @Override
    protected boolean isClosedImpl() {
        return !this.channel.isOpen();
    }

    @Override
    protected void closeImpl() {
        this.channel.close();
    }

}

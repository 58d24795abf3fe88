package org.cyralio.lite.sdk.net.session;

import io.netty.channel.socket.SocketChannel;

import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * Session over a connection's Netty SocketChannel; its open state and close follow that channel.
 */
public abstract class NettyTcpSession extends NettySession<SocketChannel> {

    public NettyTcpSession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo, SocketChannel channel) {
        super(sessionGroup, sessionInfo, channel);
    }
}

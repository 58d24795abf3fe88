package org.cyralio.lite.sdk.net.session;

import io.netty.channel.socket.ServerSocketChannel;

import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * Session over a Netty ServerSocketChannel; its open state and close follow that channel.
 */
public abstract class NettyTcpSession extends NettySession<ServerSocketChannel> {

    public NettyTcpSession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo, ServerSocketChannel channel) {
        super(sessionGroup, sessionInfo, channel);
    }
}

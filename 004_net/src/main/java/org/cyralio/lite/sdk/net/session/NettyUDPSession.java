/*
 * Session over a Netty DatagramChannel; its open state, closing and worker executor come from that
 * channel.
 */
package org.cyralio.lite.sdk.net.session;

import io.netty.channel.socket.DatagramChannel;

import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

public abstract class NettyUDPSession extends NettySession<DatagramChannel> {
    
    public NettyUDPSession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo, DatagramChannel channel) {
        super(sessionGroup, sessionInfo, channel);
    }
}

package org.cyralio.lite.sdk.net.session;

import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import org.cyralio.lite.sdk.net.message.NetByteBufMessage;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.message.NetPingMessage;
import org.cyralio.lite.sdk.net.message.NetPongMessage;
import org.cyralio.lite.sdk.net.message.NetStringMessage;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * WebSocket session: rawSend writes each message as the matching frame (text, binary, ping, pong).
 */
public class NettyWSSession extends NettyTcpSession {

    public NettyWSSession(NetSessionGroup sessionGroup, NetSessionInfo sessionInfo, SocketChannel channel) {
        super(sessionGroup, sessionInfo, channel);
    }

    /**
     * Runs on the channel's event loop. False for a closed channel or a message with no frame type.
     */
    @Override
    public boolean rawSend(NetMessage message) {
        if (!channel.isActive()) {
            return false;
        }
        WebSocketFrame frame = toFrame(message);
        if (frame == null) {
            return false;
        }
        channel.writeAndFlush(frame);
        return true;
    }

    /**
     * A binary frame takes its own reference to the content, because the caller releases the
     * message after rawSend.
     */
    protected static WebSocketFrame toFrame(NetMessage message) {
        if (message instanceof NetStringMessage m) {
            return new TextWebSocketFrame(m.content());
        } else if (message instanceof NetByteBufMessage m) {
            return new BinaryWebSocketFrame(m.content().retain());
        } else if (message instanceof NetPingMessage) {
            return new PingWebSocketFrame();
        } else if (message instanceof NetPongMessage) {
            return new PongWebSocketFrame();
        }
        return null;
    }
}

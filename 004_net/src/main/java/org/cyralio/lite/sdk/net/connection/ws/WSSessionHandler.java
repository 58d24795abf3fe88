/*
 * Turns a WebSocket channel into a session of the group and feeds its frames to the group service.
 * On the server, the HandshakeComplete event from the protocol handler triggers openSession. On
 * the client, this handler sends the upgrade in channelActive, finishes it on the first read, and
 * reports the outcome through sessionPromise. openSession builds a NetConnectRequest from the
 * channel's addresses and the uri's query, asks the group to authenticate, and adds a
 * NettyWSSession when the connection is accepted. Later reads look the session up from the
 * channel.
 */
package org.cyralio.lite.sdk.net.connection.ws;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.cyralio.lite.sdk.net.message.NetByteBufMessage;
import org.cyralio.lite.sdk.net.message.NetMessage;
import org.cyralio.lite.sdk.net.message.NetPingMessage;
import org.cyralio.lite.sdk.net.message.NetPongMessage;
import org.cyralio.lite.sdk.net.message.NetStringMessage;
import org.cyralio.lite.sdk.net.promise.DefResultPromise;
import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;
import org.cyralio.lite.sdk.net.session.NettySession;
import org.cyralio.lite.sdk.net.session.NettyWSSession;
import org.cyralio.lite.sdk.net.session.data.NetConnectRequest;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;

/**
 * Last handler of a WebSocket pipeline, on the server and the client. Once the handshake is done it
 * authenticates the connection through the group (null closes it) and adds a session; frames then
 * go to receiveMessage as NetMessages, and a closed channel removes the session. The client side
 * passes its handshaker and a promise that completes with the session, or null when refused.
 */
public class WSSessionHandler extends ChannelInboundHandlerAdapter {

    private final NetSessionGroup sessionGroup;
    private final WebSocketClientHandshaker handshaker;
    /**
     * handshaker and sessionPromise are both null on the server and both set by the client; a
     * non-null handshaker is what selects the client path.
     */
    private final DefResultPromise<NetSession> sessionPromise;

    public WSSessionHandler(NetSessionGroup sessionGroup) {
        this(sessionGroup, null, null);
    }

    public WSSessionHandler(NetSessionGroup sessionGroup, WebSocketClientHandshaker handshaker,
            DefResultPromise<NetSession> sessionPromise) {
        this.sessionGroup = sessionGroup;
        this.handshaker = handshaker;
        this.sessionPromise = sessionPromise;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Client only: the upgrade request is written as soon as TCP is up, while the server waits
        // for the protocol handler's event instead.
        if (handshaker != null) {
            handshaker.handshake(ctx.channel());
        }
        ctx.fireChannelActive();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete complete) {
            // The request uri keeps its query, which openSession decodes into params.
            openSession(ctx.channel(), complete.requestUri());
        } else {
            ctx.fireUserEventTriggered(evt);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            // On the client the first read is the aggregated upgrade response; if finishHandshake
            // throws, Netty passes the exception to exceptionCaught, which fails the promise.
            if (handshaker != null && !handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
                // A refused authentication returns null, so the promise succeeds with null rather
                // than failing.
                sessionPromise.success(openSession(ctx.channel(), handshaker.uri().toString()));
                return;
            }
            NetSession session = NettySession.getSession(ctx.channel());
            NetMessage message = toMessage(msg);
            // Anything else (a close frame, a plain HTTP request) ends the connection.
            if (session == null || message == null) {
                ctx.close();
                return;
            }
            sessionGroup.groupService().receiveMessage(session, message);
        } finally {
            // Runs on every path, the handshake response included; a binary message outlives it
            // because toMessage retained the content.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        NetSession session = NettySession.getSession(ctx.channel());
        if (session != null) {
            sessionGroup.groupService().removeSession(session);
        }
        // Lets a client still waiting in connect() return when the channel drops before the
        // handshake finished.
        if (sessionPromise != null) {
            sessionPromise.success(null);
        }
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        if (sessionPromise != null) {
            sessionPromise.failure(cause);
        }
        // Closing triggers channelInactive, which removes any session that was added.
        ctx.close();
    }

    private NetSession openSession(Channel channel, String uri) {
        // The casts assume a socket channel with inet addresses, which both pipelines here use.
        InetSocketAddress local = (InetSocketAddress) channel.localAddress();
        InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
        NetConnectRequest request = new NetConnectRequest();
        // Recorded as GET, the method of every WebSocket upgrade request.
        request.setMethod(HttpMethod.GET.name());
        request.setUri(uri);
        request.setLocalAddress(local.getHostString());
        request.setLocalPort(local.getPort());
        request.setRemoteAddress(remote.getHostString());
        request.setRemotePort(remote.getPort());
        Map<String, String> params = new HashMap<>();
        // Keeps only the first value for each name, e.g. ?a=1&a=2&b=3 gives {a=1, b=3}.
        new QueryStringDecoder(uri).parameters().forEach((k, v) -> params.put(k, v.get(0)));
        request.setParams(params);
        NetSessionInfo info = sessionGroup.groupService().authenticate(request);
        // Refused: the channel is closed and no session exists, so any later read finds none and
        // closes.
        if (info == null) {
            channel.close();
            return null;
        }
        NetSession session = new NettyWSSession(sessionGroup, info, (SocketChannel) channel);
        sessionGroup.groupService().addSession(session);
        return session;
    }

    /**
     * A binary message keeps its own reference to the frame's content; receiveMessage releases it.
     */
    protected static NetMessage toMessage(Object frame) {
        if (frame instanceof TextWebSocketFrame f) {
            return new NetStringMessage(f.text());
        } else if (frame instanceof BinaryWebSocketFrame f) {
            // retain() raises the frame's refcount from 1 to 2, so the release in channelRead's
            // finally leaves 1, owned by the message.
            return new NetByteBufMessage(f.content().retain());
        } else if (frame instanceof PingWebSocketFrame) {
            return new NetPingMessage();
        } else if (frame instanceof PongWebSocketFrame) {
            return new NetPongMessage();
        }
        return null;
    }
}

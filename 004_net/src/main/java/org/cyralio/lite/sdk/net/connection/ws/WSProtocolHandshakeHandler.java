package org.cyralio.lite.sdk.net.connection.ws;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;

/**
 * Answers the upgrade request on the websocket path, stores the handshaker through
 * WSServerProtocolHandler.setHandshaker, then removes itself and fires HandshakeComplete. Other
 * messages pass through. Without an upgrade within handshakeTimeoutMillis the channel is closed.
 */
public class WSProtocolHandshakeHandler extends ChannelInboundHandlerAdapter {

    private final WebSocketServerProtocolConfig serverConfig;
    private ScheduledFuture<?> timeoutFuture;

    public WSProtocolHandshakeHandler(WebSocketServerProtocolConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        long timeoutMillis = serverConfig.handshakeTimeoutMillis();
        if (timeoutMillis > 0) {
            timeoutFuture = ctx.executor().schedule(() -> {
                ctx.fireUserEventTriggered(WebSocketServerProtocolHandler.ServerHandshakeStateEvent.HANDSHAKE_TIMEOUT);
                ctx.close();
            }, timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        // Removed on a started handshake or when the channel goes away; either way the timeout is over.
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest req) || !isWebSocketPath(req.uri())) {
            ctx.fireChannelRead(msg);
            return;
        }
        try {
            String location = (ctx.pipeline().get(SslHandler.class) == null ? "ws://" : "wss://")
                    + req.headers().get(HttpHeaderNames.HOST) + serverConfig.websocketPath();
            WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(location,
                    serverConfig.subprotocols(), serverConfig.decoderConfig()).newHandshaker(req);
            if (handshaker == null) {
                WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                return;
            }
            WSServerProtocolHandler.setHandshaker(ctx.channel(), handshaker);
            ctx.pipeline().remove(this);
            String uri = req.uri();
            HttpHeaders headers = req.headers();
            // The removed context still forwards to the handlers after it.
            handshaker.handshake(ctx.channel(), req).addListener(future -> {
                if (future.isSuccess()) {
                    ctx.fireUserEventTriggered(new WebSocketServerProtocolHandler.HandshakeComplete(uri, headers,
                            handshaker.selectedSubprotocol()));
                } else {
                    ctx.fireExceptionCaught(future.cause());
                }
            });
        } finally {
            req.release();
        }
    }

    /**
     * With checkStartsWith the path may be followed by '/' or a query; otherwise the uri must equal it.
     */
    private boolean isWebSocketPath(String uri) {
        String path = serverConfig.websocketPath();
        if (!serverConfig.checkStartsWith()) {
            return uri.equals(path);
        }
        return uri.startsWith(path) && (uri.length() == path.length() || path.endsWith("/")
                || uri.charAt(path.length()) == '/' || uri.charAt(path.length()) == '?');
    }
}

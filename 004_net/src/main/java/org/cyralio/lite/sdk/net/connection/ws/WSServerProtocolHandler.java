/*
 * Configures the server end of a Netty WebSocket pipeline, capping frame payloads at 64 KiB,
 * dropping pong frames and rejecting mask mismatches. The convenience constructors build a
 * WebSocketServerProtocolConfig and pass it to the last constructor, which keeps it for
 * handlerAdded. When this handler joins a pipeline, handlerAdded puts a WSProtocolHandshakeHandler
 * and an optional UTF-8 frame validator in front of it. A per-channel attribute holds the
 * handshaker and is read and written through two package-private static methods.
 */
package org.cyralio.lite.sdk.net.connection.ws;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.websocketx.Utf8FrameValidator;
import io.netty.handler.codec.http.websocketx.WebSocketDecoderConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.AttributeKey;

public class WSServerProtocolHandler extends WebSocketServerProtocolHandler {

    /**
     * The key is scoped to the WebSocketServerHandshaker class, so each channel holds at most one
     * handshaker under it.
     */
    private static final AttributeKey<WebSocketServerHandshaker> HANDSHAKER_ATTR_KEY = AttributeKey
            .valueOf(WebSocketServerHandshaker.class, "HANDSHAKER");

    private final WebSocketServerProtocolConfig serverConfig;

    public WSServerProtocolHandler(String websocketPath, String subprotocols, boolean allowExtensions) {
        // checkStartsWith defaults to false, so the request path must equal websocketPath rather
        // than merely start with it.
        this(false, websocketPath, subprotocols, allowExtensions);
    }

    public WSServerProtocolHandler(boolean checkStartsWith, String websocketPath, String subprotocols, boolean allowExtensions) {
        this(WebSocketServerProtocolConfig
                .newBuilder()
                .checkStartsWith(checkStartsWith)
                .websocketPath(websocketPath)
                .subprotocols(subprotocols)
                .maxFramePayloadLength(64 * 1024)
                .allowExtensions(allowExtensions)
                .dropPongFrames(true)
                .decoderConfig(WebSocketDecoderConfig
                        .newBuilder()
                        .maxFramePayloadLength(64 * 1024)
                        .allowMaskMismatch(false)
                        .allowExtensions(allowExtensions)
                        .build())
                .build());

    }

    public WSServerProtocolHandler(WebSocketServerProtocolConfig serverConfig) {
        super(serverConfig);
        this.serverConfig = serverConfig;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        ChannelPipeline cp = ctx.pipeline();
        if (cp.get(WSProtocolHandshakeHandler.class) == null) {

            cp.addBefore(ctx.name(),
                    WSProtocolHandshakeHandler.class.getName(),
                    new WSProtocolHandshakeHandler(serverConfig));
        }
        if (serverConfig.decoderConfig().withUTF8Validator()
                && cp.get(Utf8FrameValidator.class) == null) {

            cp.addBefore(ctx.name(),
                    Utf8FrameValidator.class.getName(), new Utf8FrameValidator(serverConfig.decoderConfig().closeOnProtocolViolation()));
        }
    }


    static WebSocketServerHandshaker getHandshaker(Channel channel) {
        return channel.attr(HANDSHAKER_ATTR_KEY).get();
    }

    static void setHandshaker(Channel channel, WebSocketServerHandshaker handshaker) {
        channel.attr(HANDSHAKER_ATTR_KEY).set(handshaker);
    }

}

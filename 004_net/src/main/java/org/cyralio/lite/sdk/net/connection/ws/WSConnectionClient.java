/*
 * Connects to one WebSocket endpoint on its own single-thread Netty event loop. connect() builds a
 * version 13 handshaker for the uri and installs an HTTP codec, a 64 KiB aggregator and
 * WSSessionHandler. It then blocks until the TCP connect completes and waits on sessionPromise,
 * which that handler settles from the channel thread. close() uses the channel and the loop that
 * connect() assigns, so it must come after a connect() that got that far.
 */
package org.cyralio.lite.sdk.net.connection.ws;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

import java.net.URI;

import org.cyralio.lite.sdk.net.buffer.NettyByteBufAllocator;
import org.cyralio.lite.sdk.net.connection.NetConnectionClient;
import org.cyralio.lite.sdk.net.promise.DefResultPromise;
import org.cyralio.lite.sdk.net.promise.Promises;
import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;

/**
 * WebSocket client (ws://host:port/path?query). Its session belongs to the client's own group,
 * whose authenticators see the target uri. connect() waits for the handshake; session() is null when
 * it failed or the group refused.
 */
public class WSConnectionClient implements NetConnectionClient {

    /**
     * The limit passed to sessionPromise.sync once the socket is open.
     */
    private static final long CONNECT_TIMEOUT = 10_000L;

    private final NetSessionGroup sessionGroup;
    private final URI uri;
    /**
     * Shared with the pipeline's WSSessionHandler, which completes or fails it.
     */
    private final DefResultPromise<NetSession> sessionPromise = Promises.resultPromise();
    private EventLoopGroup group;
    private Channel channel;

    public WSConnectionClient(NetSessionGroup sessionGroup, String uri) {
        this.sessionGroup = sessionGroup;
        this.uri = URI.create(uri);
    }

    @Override
    public void connect() {
        // No subprotocol, extensions allowed, no extra headers, and frame payloads capped at 64 *
        // 1024 = 65536 bytes.
        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri,
                WebSocketVersion.V13, null, true, new DefaultHttpHeaders(), 64 * 1024);
        group = new NioEventLoopGroup(1);
        // syncUninterruptibly rethrows a failed TCP connect, so connect() then ends before it
        // reaches the handshake wait.
        channel = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.ALLOCATOR, NettyByteBufAllocator.INSTANCE)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The aggregator merges the upgrade response into one FullHttpResponse,
                        // which WSSessionHandler casts on its first read.
                        ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(64 * 1024),
                                new WSSessionHandler(sessionGroup, handshaker, sessionPromise));
                    }
                })
                .connect(uri.getHost(), uri.getPort()).syncUninterruptibly().channel();
        // The handler sends the handshake request in channelActive, so this is where the caller
        // actually waits for the upgrade and authentication.
        sessionPromise.sync(CONNECT_TIMEOUT);
    }

    public NetSession session() {
        return sessionPromise.result();
    }

    /**
     * Closes the connection and stops the client's event loop.
     */
    public void close() {
        // Waiting for the close lets channelInactive remove the session before the loop that runs
        // it shuts down.
        channel.close().syncUninterruptibly();
        group.shutdownGracefully();
    }
}

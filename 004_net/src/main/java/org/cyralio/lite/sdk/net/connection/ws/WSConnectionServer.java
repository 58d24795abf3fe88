/*
 * Serves WebSocket connections for one session group on a Netty server. start() creates one boss
 * thread that accepts connections and a default-sized worker group. It gives each accepted channel
 * an HTTP codec, a 64 KiB aggregator, WSServerProtocolHandler for the upgrade and WSSessionHandler
 * last, binds the socket, and registers the server with NetSessionContext. port() and destroy()
 * read fields that start() sets, so start() must run first.
 */
package org.cyralio.lite.sdk.net.connection.ws;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

import java.net.InetSocketAddress;

import org.cyralio.lite.sdk.net.NetSessionContext;
import org.cyralio.lite.sdk.net.buffer.NettyByteBufAllocator;
import org.cyralio.lite.sdk.net.connection.NetConnectionServer;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;

/**
 * WebSocket server for one session group. The path matches as a prefix, so the upgrade request may
 * carry a query for the authenticators. Port 0 binds an ephemeral port; port() tells which.
 */
public class WSConnectionServer implements NetConnectionServer {

    private final NetSessionGroup sessionGroup;
    private final String host;
    private final int port;
    private final String websocketPath;
    /**
     * Assigned only in start() and null before it.
     */
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private Channel serverChannel;

    public WSConnectionServer(NetSessionGroup sessionGroup, String host, int port, String websocketPath) {
        this.sessionGroup = sessionGroup;
        this.host = host;
        this.port = port;
        this.websocketPath = websocketPath;
    }

    @Override
    public void start() {
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        serverChannel = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.ALLOCATOR, NettyByteBufAllocator.INSTANCE)
                .childOption(ChannelOption.ALLOCATOR, NettyByteBufAllocator.INSTANCE)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The aggregator must come before the protocol handler so it sees whole
                        // FullHttpRequests, and WSSessionHandler is last so it receives the frames
                        // and the HandshakeComplete event.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 * 1024),
                                new WSServerProtocolHandler(true, websocketPath, null, true),
                                new WSSessionHandler(sessionGroup));
                    }
                })
                .bind(host, port).syncUninterruptibly().channel();
        // Reached only after the bind succeeded, because syncUninterruptibly rethrows a bind
        // failure.
        NetSessionContext.addServer(this);
    }

    public int port() {
        // Reads the socket's actual local address instead of the port field, which may hold 0.
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    @Override
    public void destroy() {
        // Closing the listener first stops new connections before both loops shut down.
        serverChannel.close().syncUninterruptibly();
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}

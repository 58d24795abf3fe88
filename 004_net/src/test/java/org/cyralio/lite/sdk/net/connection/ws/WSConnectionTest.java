/*
 * Starts one WebSocket server for the whole class and connects new clients per test. The tests
 * check that text, binary, ping and pong travel both ways, that attributes stay with one session,
 * and that a second session of the same client and namespace replaces the first. They also check
 * that a close on either side ends both ends, and that a connection without clientId is refused.
 * Server and clients build their groups from the same codec(). connect returns once the client
 * session exists, while serverSession polls until the server has registered its side. The tests
 * share the server and EVENTS and use distinct clientIds so their sessions and events don't mix.
 */
package org.cyralio.lite.sdk.net.connection.ws;

import static org.junit.jupiter.api.Assertions.*;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;

import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cyralio.lite.sdk.net.NetSessionContext;
import org.cyralio.lite.sdk.net.buffer.NettyByteBufAllocator;
import org.cyralio.lite.sdk.net.message.NetByteBufMessage;
import org.cyralio.lite.sdk.net.message.NetPingMessage;
import org.cyralio.lite.sdk.net.message.NetPongMessage;
import org.cyralio.lite.sdk.net.message.NetStringMessage;
import org.cyralio.lite.sdk.net.session.NetSession;
import org.cyralio.lite.sdk.net.session.NetSessionGroup;
import org.cyralio.lite.sdk.net.session.NetSessionGroupBuilder;
import org.cyralio.lite.sdk.net.session.data.NetConnectRequest;
import org.cyralio.lite.sdk.net.session.data.NetSessionAttrKey;
import org.cyralio.lite.sdk.net.session.data.NetSessionGroupKey;
import org.cyralio.lite.sdk.net.session.data.NetSessionInfo;
import org.cyralio.lite.sdk.net.session.handler.NetSessionAuthenticator;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandler;
import org.cyralio.lite.sdk.net.session.handler.NetSessionMessageHandlerWrapper;
import org.cyralio.lite.sdk.net.session.handler.NetSessionService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * A WebSocket server on an ephemeral port of 127.0.0.1: strings are echoed ("name:x" stores an
 * attribute, "whoami" answers it), bytes come back unchanged; clients queue what they receive.
 */
class WSConnectionTest {

    /**
     * Attribute key through which the server handler stores and reads a name on one session.
     */
    private static final NetSessionAttrKey NAME = new NetSessionAttrKey();
    /**
     * Filled by the session service on server threads, so it needs a thread-safe list.
     */
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /**
     * Kept so stop() can close every client that any test opened.
     */
    private static final List<WSConnectionClient> CLIENTS = new CopyOnWriteArrayList<>();
    private static NetSessionGroup serverGroup;
    private static WSConnectionServer server;

    /**
     * The component names double as the accessors getClientId() and getNamespace(), and these
     * accessors are how the record implements NetSessionInfo.
     */
    private record Info(String getClientId, String getNamespace) implements NetSessionInfo {
    }

    private record Client(WSConnectionClient conn, BlockingQueue<Object> inbox) {
        NetSession session() { return conn.session(); }

        /**
         * Waits up to 5 seconds and fails with "nothing received" instead of returning null.
         */
        Object take() throws InterruptedException {
            Object o = inbox.poll(5, TimeUnit.SECONDS);
            assertNotNull(o, "nothing received");
            return o;
        }
    }

    /**
     * Accepts every request. The server side needs a clientId parameter and returns null without
     * one; the client side always names itself "server" in namespace "main".
     */
    private static NetSessionAuthenticator authenticator(boolean server) {
        return new NetSessionAuthenticator() {
            public boolean accept(NetConnectRequest request) { return true; }

            public NetSessionInfo authenticate(NetConnectRequest request) {
                if (!server) return new Info("server", "main");
                String clientId = request.getParams().get("clientId");
                return clientId == null ? null : new Info(clientId, request.getParams().get("ns"));
            }
        };
    }

    /**
     * Each decoder and encoder returns null for a type it doesn't handle. Text decodes to String,
     * binary to a byte[] copied out of the ByteBuf, and ping and pong pass through unchanged.
     * String encodes back to text and byte[] to a buffer from NettyByteBufAllocator. With no
     * encoder for other types, sending an Integer yields false.
     */
    private static NetSessionGroupBuilder codec(int key, boolean server) {
        return new NetSessionGroupBuilder(new NetSessionGroupKey(key)).workerSize(2)
                .addAuthenticator(authenticator(server))
                .addMessageDecoder((s, m) -> m instanceof NetStringMessage t ? t.content() : null)
                .addMessageDecoder((s, m) -> m instanceof NetByteBufMessage b ? ByteBufUtil.getBytes(b.content()) : null)
                .addMessageDecoder((s, m) -> m instanceof NetPingMessage || m instanceof NetPongMessage ? m : null)
                .addMessageEncoder((s, o) -> o instanceof String t ? new NetStringMessage(t) : null)
                .addMessageEncoder((s, o) -> o instanceof byte[] b
                        ? new NetByteBufMessage(NettyByteBufAllocator.INSTANCE.buffer(b.length).writeBytes(b)) : null);
    }

    @BeforeAll
    static void start() {
        serverGroup = codec(1, true)
                .sessionService(new NetSessionService() {
                    public void onSessionConnected(NetSession session, boolean newConnection) {
                        EVENTS.add("connected:" + session.clientId() + ":" + newConnection);
                    }

                    public void onSessionDisconnected(NetSession session, boolean override) {
                        EVENTS.add("disconnected:" + session.clientId() + ":" + override);
                    }
                })
                .addMessageHandler(new NetSessionMessageHandler<String>() {
                    public void handle(NetSession session, String message) {
                        if (message.startsWith("name:")) {
                            // substring(5) drops the "name:" prefix, so "name:ann" stores "ann".
                            session.attr(NAME, message.substring(5));
                            session.send("ok");
                        } else if (message.equals("whoami")) {
                            session.send("whoami:" + session.attr(NAME));
                        } else if (message.equals("fail")) {
                            // Thrown on purpose so a test can check that a failing handler gets
                            // logged.
                            throw new IllegalStateException("fail");
                        } else {
                            session.send("echo:" + message);
                        }
                    }
                })
                .addMessageHandler(new NetSessionMessageHandler<byte[]>() {
                    public void handle(NetSession session, byte[] message) {
                        session.send(message);
                    }
                })
                .build();
        // The group is registered before the server starts, so it is in place before any client
        // connects.
        NetSessionContext.addGroup(serverGroup);
        // server.port() later gives the bound port that connect puts into its URL.
        server = new WSConnectionServer(serverGroup, "127.0.0.1", 0, "/ws");
        server.start();
    }

    @AfterAll
    static void stop() {
        // Clients are closed before the server is destroyed.
        CLIENTS.forEach(WSConnectionClient::close);
        server.destroy();
    }

    private static Client connect(String query) {
        BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
        // Each client gets its own group with key 2, and an Object handler that queues every
        // decoded message for take().
        NetSessionGroup group = codec(2, false)
                .addMessageHandler(new NetSessionMessageHandler<Object>() {
                    public void handle(NetSession session, Object message) {
                        inbox.add(message);
                    }
                })
                .build();
        // The query carries the clientId and ns parameters that the server authenticator reads.
        var conn = new WSConnectionClient(group, "ws://127.0.0.1:" + server.port() + "/ws?" + query);
        CLIENTS.add(conn);
        conn.connect();
        assertNotNull(conn.session());
        return new Client(conn, inbox);
    }

    /**
     * Polls every 10 ms and fails once 5 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "condition not met in time");
            Thread.sleep(10);
        }
    }

    private static NetSession serverSession(String clientId) throws InterruptedException {
        // The server registers its session asynchronously, so this waits until exactly one session
        // exists for the clientId.
        await(() -> serverGroup.getSessions(clientId).size() == 1);
        return serverGroup.getSessions(clientId).get(0);
    }

    @Test
    void textAndBinaryTravelBothWays() throws Exception {
        Client c = connect("clientId=c1&ns=a");
        // channels read with the pooled allocator: this 2048-byte frame fills the first read
        // buffer exactly, so the next read finds nothing and must not end the connection
        byte[] exact = new byte[2040];
        assertTrue(c.session().send(exact));
        assertArrayEquals(exact, (byte[]) c.take());
        assertTrue(c.session().send("hello"));
        assertEquals("echo:hello", c.take());
        byte[] big = new byte[30_000];
        new Random(1).nextBytes(big);
        assertTrue(c.session().send(big));
        // 30,000 random bytes check a payload much larger than one read buffer.
        assertArrayEquals(big, (byte[]) c.take());

        NetSession s = serverSession("c1");
        assertSame(NettyByteBufAllocator.INSTANCE, ((Channel) s.rawConnection()).alloc());
        // asyncSend returns a promise; sync(5000) waits up to 5 seconds for its boolean result.
        assertTrue(s.asyncSend("push").sync(5000).result());
        assertEquals("push", c.take());
        // no encoder takes an Integer: nothing is sent
        assertEquals(Boolean.FALSE, s.asyncSend(42).sync(5000).result());

        // a failing handler is logged
        Logger log = (Logger) LoggerFactory.getLogger(NetSessionMessageHandlerWrapper.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        log.addAppender(appender);
        try {
            // The server handler throws on "fail", and the wrapper's logger records the exception,
            // which the appender captures.
            assertTrue(c.session().send("fail"));
            await(() -> !appender.list.isEmpty());
            assertEquals("fail", appender.list.get(0).getThrowableProxy().getMessage());
        } finally {
            // Detached in finally so the appender stays out of later tests even when an assertion
            // fails.
            log.detachAppender(appender);
        }
        // The first session of c1 is reported with newConnection true.
        assertTrue(EVENTS.contains("connected:c1:true"));
    }

    @Test
    void pingAndPong() throws Exception {
        Client c = connect("clientId=c2&ns=a");
        assertTrue(serverSession("c2").ping());
        // The server's ping reaches the client's third decoder and arrives as a NetPingMessage.
        assertInstanceOf(NetPingMessage.class, c.take());
        // the server's Netty handler answers a ping with a pong
        assertTrue(c.session().ping());
        assertInstanceOf(NetPongMessage.class, c.take());
    }

    @Test
    void attributesBelongToOneSession() throws Exception {
        Client a = connect("clientId=c3&ns=a");
        // Same clientId but a different namespace, so this opens a second session instead of
        // replacing the first.
        Client b = connect("clientId=c3&ns=b");
        a.session().send("name:ann");
        assertEquals("ok", a.take());
        a.session().send("whoami");
        assertEquals("whoami:ann", a.take());
        b.session().send("whoami");
        // The attribute was set only on a's session, so b's lookup is null and the string reads
        // "whoami:null".
        assertEquals("whoami:null", b.take());
        // other namespaces of one client live side by side
        assertEquals(2, serverGroup.getSessions("c3").size());
    }

    @Test
    void secondSessionOfSameClientAndNamespaceReplacesFirst() throws Exception {
        Client first = connect("clientId=c4&ns=x");
        String firstId = serverSession("c4").sessionId();
        Client second = connect("clientId=c4&ns=x");
        // The first client is closed and its server session leaves the group.
        await(() -> first.session().isClosed() && serverGroup.getSession(firstId) == null);
        assertNotEquals(firstId, serverSession("c4").sessionId());
        // The replacing session is reported with newConnection false, and the replaced one as
        // disconnected with override true.
        assertTrue(EVENTS.containsAll(List.of("connected:c4:false", "disconnected:c4:true")));
        second.session().send("still");
        assertEquals("echo:still", second.take());
    }

    @Test
    void closeEndsTheSessionOnBothSides() throws Exception {
        Client c = connect("clientId=c5&ns=a");
        NetSession s = serverSession("c5");
        c.session().close();
        assertTrue(c.session().isClosed());
        // A closed session refuses to send.
        assertFalse(c.session().send("late"));
        await(() -> serverGroup.getSession(s.sessionId()) == null);
        assertTrue(s.isClosed());
        // A plain close is reported with override false.
        assertTrue(EVENTS.contains("disconnected:c5:false"));

        Client d = connect("clientId=c5&ns=a");
        // The reverse direction: closing on the server ends the client session too.
        serverSession("c5").close();
        await(() -> d.session().isClosed());
    }

    @Test
    void connectionTheGroupRefusesIsClosed() throws Exception {
        // Without clientId the server authenticator returns null, and the connection is closed.
        Client c = connect("ns=a");
        await(() -> c.session().isClosed());
        // No connected event with an empty clientId is recorded.
        assertFalse(EVENTS.stream().anyMatch(e -> e.startsWith("connected::")));
    }
}

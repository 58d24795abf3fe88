/*
 * Checks the example's messaging with Redis and RocketMQ running. One test starts a second copy of
 * ExampleApplication in a child JVM on a free port. It makes that copy broadcast a signal and
 * waits for the local ExampleSignalListener to record it. It then broadcasts from this instance
 * and polls the child until it reports the signal back. The other test checks which EventPublisher
 * beans exist, and that an event published twice under one event id reaches ExampleEventListener
 * only once.
 */
package org.cyralio.lite.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.cyralio.lite.example.event.ExampleEventListener;
import org.cyralio.lite.example.signal.ExampleSignalListener;
import org.cyralio.lite.service.broadcast.ServerSignalUtil;
import org.cyralio.lite.service.data.event.BaseEvent;
import org.cyralio.lite.service.event.EventPublisher;
import org.cyralio.lite.service.event.RedisBroadcastPublisher;
import org.cyralio.lite.service.event.RedisQueuePublisher;
import org.cyralio.lite.service.event.RocketMqEventPublisher;

/**
 * Server signals between two running instances, and the event beans, with Redis and RocketMQ up.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessagingTest {

    /**
     * One client, shared by every call to the child instance; it holds no per-test state.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired
    private ApplicationContext context;

    @Autowired
    private ExampleSignalListener signalListener;

    @Autowired
    private ExampleEventListener eventListener;

    /**
     * Re-evaluates the condition up to 100 times with 100 ms sleeps (about ten seconds) and stops
     * early once it holds. The final check evaluates it once more, so a condition that became true
     * during the last sleep still passes.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    /**
     * Sends a bodiless request and returns the body whatever the status code. A refused connection
     * surfaces as IOException, which the caller below takes to mean the child is not listening
     * yet.
     */
    private static String call(String method, String url) throws IOException, InterruptedException {
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).method(method, BodyPublishers.noBody()).build(),
                BodyHandlers.ofString()).body();
    }

    @Test
    void serverSignalsReachAnotherInstanceThroughRedis() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the child
        // can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // a second instance of the example in its own JVM (so with its own server id)
        String classPath = Arrays.stream(System.getProperty("surefire.test.class.path",
                        System.getProperty("java.class.path")).split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(File.pathSeparator));
        // The class path is this JVM's (surefire's property when present) minus test-classes
        // entries, so the child runs only the main application. Its output is merged and
        // discarded.
        Process other = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, ExampleApplication.class.getName(), "--server.port=" + port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A POST with a signal parameter makes the child broadcast; a GET returns what it has
        // received, as the assertions below read it.
        String otherUrl = "http://127.0.0.1:" + port + "/signal";
        try {
            String sent = null;
            // Up to 120 tries with a 500 ms sleep after each refused connection give the child
            // about a minute to start; sent stays null until some response arrives.
            for (int i = 0; i < 120 && sent == null; i++) {
                try {
                    sent = call("POST", otherUrl + "?signal=from-other");
                } catch (IOException e) {
                    Thread.sleep(500);
                }
            }
            assertEquals("true", sent);
            await(() -> signalListener.getSignals().contains("from-other"), "signal from the other instance");
            // this instance's own signal: handled here once (its Redis echo is dropped) and there
            assertTrue(ServerSignalUtil.broadcast(ExampleSignalListener.TAG, "from-test"));
            // Polls the child until its received list contains this instance's signal; any failed
            // call counts as not yet.
            await(() -> {
                try {
                    return call("GET", otherUrl).contains("from-test");
                } catch (IOException | InterruptedException e) {
                    return false;
                }
            }, "signal reaching the other instance");
            // Counting with frequency rather than contains makes a second local handling of the
            // same signal fail the test.
            assertEquals(1, Collections.frequency(signalListener.getSignals(), "from-test"));
        } finally {
            // Destroying and then waiting makes sure the child JVM has exited and freed its port
            // before the test returns.
            other.destroy();
            other.waitFor();
        }
    }

    @Test
    void eventPublishersAndRepeatedEvents() {
        // Compares the publisher classes as a set, so bean names and order don't matter and
        // exactly these three classes must be present.
        assertEquals(Set.of(RedisBroadcastPublisher.class, RedisQueuePublisher.class, RocketMqEventPublisher.class),
                context.getBeansOfType(EventPublisher.class).values().stream().map(Object::getClass)
                        .collect(Collectors.toSet()));
        BaseEvent<String> paid = new BaseEvent<>("order", "paid");
        BaseEvent<String> redelivered = new BaseEvent<>("order", "paid");
        // Copying paid's id makes redelivered a duplicate of paid even though it is a separate
        // object.
        redelivered.setEventId(paid.getEventId());
        BaseEvent<String> shipped = new BaseEvent<>("order", "shipped");
        context.publishEvent(paid);
        context.publishEvent(redelivered);
        context.publishEvent(shipped);
        // The listener keeps handled ids in arrival order and skips the repeated id, giving paid
        // then shipped. This relies on the listener having run by the time each publishEvent call
        // returns.
        assertEquals(List.of(paid.getEventId(), shipped.getEventId()), eventListener.getHandled());
    }
}

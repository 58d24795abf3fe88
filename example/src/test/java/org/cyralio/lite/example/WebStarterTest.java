/*
 * Exercises the web starter through the example's controllers on a live Tomcat at a random port.
 * It uses the JDK HttpClient, so headers, cookies and raw status codes are seen as sent. send
 * issues one request; json also requires HTTP 200 and parses the body, because the starter reports
 * failures inside the body; assertResult then checks the success, status and msg fields. The tests
 * cover the per-request context, token authentication and authorization, result wrapping, error
 * bodies, static resources and CORS, date parameter conversion, and Tomcat's thread pool with its
 * request log captured by OutputCaptureExtension.
 */
package org.cyralio.lite.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.util.threads.ThreadPoolExecutor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.cyralio.lite.service.context.RequestContext;

/**
 * The starter's web jobs, through the example's controllers on a running server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class WebStarterTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int port;

    @Autowired
    private ServletWebServerApplicationContext context;

    /**
     * A null body sends no body, and headers arrive as alternating name and value pairs. The
     * builder's headers call is skipped when none are given.
     */
    private HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HTTP.send(request.build(), BodyHandlers.ofString());
    }

    /**
     * The starter answers with HTTP 200 and puts the status in the body.
     */
    private JsonNode json(String method, String path, String body, String... headers) throws Exception {
        HttpResponse<String> response = send(method, path, body, headers);
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    /**
     * Reads msg with path and textValue, so an absent or JSON-null msg gives null and matches an
     * expected null, as in restModelResultsWrapped.
     */
    private static void assertResult(JsonNode result, boolean success, int status, String msg) {
        assertEquals(success, result.get("success").asBoolean(), result.toString());
        assertEquals(status, result.get("status").asInt(), result.toString());
        assertEquals(msg, result.path("msg").textValue(), result.toString());
    }

    @Test
    void requestContextPerRequest() throws Exception {
        // Each request supplies client a different way (query parameter, then header, then
        // cookie), and each answer reflects only its own request.
        JsonNode query = json("GET", "/info/request?client=a", null);
        JsonNode header = json("GET", "/info/request", null, "client", "b");
        assertEquals("/info/request", query.get("uri").asText());
        assertEquals("GET", query.get("method").asText());
        assertEquals("a", query.get("client").asText());
        assertEquals("b", header.get("client").asText());
        assertEquals("c", json("GET", "/info/request", null, "Cookie", "client=c").get("client").asText());
        // outside a request the sentinel answers
        assertEquals("", RequestContext.currentUri());
    }

    @Test
    void authenticationAndAuthorization() throws Exception {
        // Without a token the failure still comes back as HTTP 200, with 401 and the login message
        // in the body.
        assertResult(json("GET", "/user/name", null), false, 401, "请登录认证!");
        assertEquals("alice", json("GET", "/user/name", null, "token", "alice").get("data").asText());
        // ignored: no credentials needed, and the previous request's user is gone
        assertEquals("hello ", json("GET", "/user/hello", null).get("data").asText());
        // authorizeResource
        assertResult(json("GET", "/user/admin", null, "token", "alice"), false, 403, "无权访问:user:admin");
        // The same admin endpoint that refused alice with 403 answers when the token is admin.
        assertEquals("admin of example", json("GET", "/user/admin", null, "token", "admin").get("data").asText());
        // authorizeProperties on the returned DTO
        JsonNode alice = json("GET", "/user/me", null, "token", "alice").get("data");
        assertEquals("alice@example.org", alice.get("email").asText());
        // Property authorization blanks phone for alice while leaving email, yet keeps phone for
        // admin below.
        assertTrue(alice.get("phone").isNull());
        assertEquals("13800000000", json("GET", "/user/me", null, "token", "admin").get("data").get("phone").asText());
    }

    @Test
    void restModelResultsWrapped() throws Exception {
        JsonNode string = json("GET", "/user/name", null, "token", "bob");
        // A successful result is wrapped with success true, status 200 and no msg, whether data is
        // a string, a DTO or nothing at all, as with logout.
        assertResult(string, true, 200, null);
        assertEquals("bob", string.get("data").asText());
        JsonNode dto = json("GET", "/user/me", null, "token", "admin");
        assertResult(dto, true, 200, null);
        assertEquals("admin", dto.get("data").get("name").asText());
        JsonNode none = json("POST", "/user/logout", null, "token", "bob");
        assertResult(none, true, 200, null);
        assertTrue(none.path("data").isNull() || none.path("data").isMissingNode(), none.toString());
    }

    @Test
    void errorBodies() throws Exception {
        // A failure raised inside the handler carries its own text with status 500.
        assertResult(json("GET", "/user/find?name=bob", null, "token", "bob"), false, 500, "用户不存在:bob");
        // A missing name parameter maps to 400, and unparseable JSON to 400 with a different
        // message.
        assertResult(json("GET", "/user/find", null, "token", "bob"), false, 400, "缺失入参");
        assertResult(json("POST", "/user", "{bad", "token", "bob", "Content-Type", "application/json"),
                false, 400, "缺失请求入参");
        // A blank name and a malformed email fail two rules at once. msgs holds both in no fixed
        // order, hence containsAll, and msg repeats one of them.
        JsonNode invalid = json("POST", "/user", "{\"name\":\"\",\"email\":\"x\"}",
                "token", "bob", "Content-Type", "application/json");
        assertEquals(400, invalid.get("status").asInt());
        List<String> msgs = JSON.convertValue(invalid.get("msgs"), List.class);
        assertEquals(2, msgs.size());
        assertTrue(msgs.containsAll(List.of("姓名不能为空", "邮箱格式错误")), msgs.toString());
        assertTrue(msgs.contains(invalid.get("msg").asText()));
        // A total of zero ends in a 500 whose msg is the generic one, not case-specific text like
        // the find failure above.
        assertResult(json("GET", "/user/ratio?done=1&total=0", null, "token", "bob"), false, 500, "系统异常");
    }

    @Test
    void staticResourcesErrorPageAndCors() throws Exception {
        HttpResponse<String> root = send("GET", "/", null);
        // The root path redirects with 302 to the index page instead of serving it directly.
        assertEquals(302, root.statusCode());
        assertTrue(root.headers().firstValue("Location").orElseThrow().endsWith("/index.html"));
        HttpResponse<String> index = send("GET", "/index.html", null);
        assertEquals(200, index.statusCode());
        assertTrue(index.body().contains("<h1>lite example</h1>"));
        HttpResponse<String> missing = send("GET", "/nope.html", null);
        assertEquals(404, missing.statusCode());
        // A missing page gets a real 404 status and the error page body, unlike the API failures
        // above.
        assertTrue(missing.body().contains("页面不存在"), missing.body());
        // The preflight carries Origin and the requested method. The answer allows any origin and
        // lets the browser cache the result for 1800 seconds.
        HttpResponse<String> preflight = send("OPTIONS", "/user/name", null,
                "Origin", "http://web.example.org", "Access-Control-Request-Method", "GET");
        assertEquals(200, preflight.statusCode());
        assertEquals("*", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertEquals("1800", preflight.headers().firstValue("Access-Control-Max-Age").orElse(null));
    }

    @Test
    void stringParametersConverted() throws Exception {
        // The spaces are sent as %20. date comes back as epoch milliseconds in the system zone,
        // day as an ISO date, and time as LocalDateTime's ISO text, 2024-01-02T03:04:05.
        JsonNode time = json("GET", "/info/time?date=2024-01-02%2003:04:05&day=2024-01-02&time=2024-01-02%2003:04:05", null);
        LocalDateTime expected = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        assertEquals(expected.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), time.get("date").asLong());
        assertEquals("2024-01-02", time.get("day").asText());
        assertEquals(expected.toString(), time.get("time").asText());
    }

    @Test
    void tomcatFastThreadPoolAndRequestLog(CapturedOutput output) throws Exception {
        // The handler reports its own thread's name, which shows the request ran on the starter's
        // pool.
        assertTrue(send("GET", "/info/thread", null).body().startsWith("FastThread http_"));
        // more tasks at once than the pool's core (min spare) threads: the pool must grow
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((TomcatWebServer) context.getWebServer()).getTomcat()
                .getConnector().getProtocolHandler().getExecutor();
        // With a core size of 10 this gives 12 tasks. Every task blocks until release, so running
        // reaches zero only if the pool starts threads beyond its core.
        int tasks = Math.max(pool.getCorePoolSize(), 10) + 2;
        CountDownLatch running = new CountDownLatch(tasks);
        CountDownLatch release = new CountDownLatch(1);
        List<String> threads = new CopyOnWriteArrayList<>();
        for (int i = 0; i < tasks; i++) {
            pool.execute(() -> {
                threads.add(Thread.currentThread().getName());
                running.countDown();
                try {
                    // The bounded wait keeps the pool's threads from being held for good if the
                    // test fails before release.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        try {
            assertTrue(running.await(5, TimeUnit.SECONDS), "pool stopped at " + pool.getPoolSize() + " threads");
        } finally {
            // Releasing in finally frees the blocked pool threads even when the await assertion
            // fails.
            release.countDown();
        }
        assertTrue(threads.stream().allMatch(name -> name.startsWith("http_")), threads.toString());
        // Both log lines come from the /info/thread request at the start of this test.
        assertTrue(output.getOut().contains("请求 GET /info/thread 200"), "request log line");
        assertTrue(output.getOut().contains("接口 InfoController.thread"), "handler log line");
    }
}

/*
 * Integration tests that drive the example's async task endpoints with TestRestTemplate and then
 * check the stored task state. Each test submits work through /async-task/... and waits with
 * await. await calls poll until the status leaves WAIT_HANDLE and HANDLING or ten seconds pass,
 * and the test then asserts on the AsyncTaskResult. Some tests also read the task tables with
 * JdbcTemplate or the domain directly. Tests that need a task to stay waiting hold its RLock and
 * release it in finally, so later tests are not blocked.
 */
package org.cyralio.lite.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.cyralio.lite.example.asynctask.DemoTask;
import org.cyralio.lite.example.asynctask.DemoTaskHandler;
import org.cyralio.lite.sdk.asynctask.AsyncTaskManager;
import org.cyralio.lite.sdk.asynctask.AsyncTasks;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.service.util.LockUtil;

/**
 * The async tasks as the example submits them (MariaDB, Redis and the S3 server up). Tasks are
 * followed through AsyncTasks.getTask(id) until they end.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AsyncTaskTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Reads a task's content exactly as it was stored.
     */
    @Autowired
    private AsyncTaskDomain taskDomain;
    /**
     * Allows adding a task without starting it.
     */
    @Autowired
    private AsyncTaskManager taskManager;

    @Test
    void singleTaskReportsProgressAndResult() {
        // Three steps produce three progress units, and the result JSON greets the name, so "lite"
        // gives "hello lite".
        String id = post("/async-task/demo", new DemoTask("lite", 3, null));
        AsyncTaskResult result = await(id);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertEquals("{\"greeting\":\"hello lite\"}", result.getHandleResult());
        assertEquals(3, result.getTotalProcess());
        assertEquals(3, result.getCurrentProcess());
        // the task tables carry no tenant column: a caller with an organization reads them too
        AuthContext.mock("u1", "user", "org1");
        try {
            assertEquals(HandleStatusEnum.OK, AsyncTasks.getTask(id).getStatus());
        } finally {
            AuthContext.set(null);
        }
    }

    @Test
    void listenersAreToldOfStartProgressAndCompletion() {
        // The third DemoTask argument makes the task fail with that text as its remark, as the
        // assertions below check.
        String id = post("/async-task/demo", new DemoTask("listened", 2, "无法处理"));
        AsyncTaskResult result = await(id);
        assertEquals(HandleStatusEnum.FAILURE.getCode(), result.getTaskStatus());
        assertEquals("无法处理", result.getHandleRemark());
        // The event list is polled until the completion event shows up, rather than read once
        // after await.
        List<String> events = poll(() -> eventsOf(id), e -> e.contains("completed FAILURE"));
        assertEquals("start", events.get(0));
        assertTrue(events.contains("process 2/2"), events.toString());
        assertEquals("completed FAILURE", events.get(events.size() - 1));
    }

    @Test
    void addTaskIfAbsentIsRefusedWhileAValidTaskHoldsTheKey() {
        // A fresh key on each run stops leftovers from earlier runs from holding it.
        String key = "demo-" + UUID.randomUUID();
        // while the test holds the task's lock, its job cannot run and the task stays waiting
        RLock lock = LockUtil.getRLock(key);
        lock.lock();
        try {
            String first = post("/async-task/demo?lockKey=" + key, new DemoTask("a", 1, null));
            assertNotNull(first);
            // A second submission with the same lock key gets no id while the first task is still
            // valid.
            assertNull(post("/async-task/demo?lockKey=" + key, new DemoTask("b", 1, null)));
            assertTrue(AsyncTasks.existValidTask(key));
            // Cancelling frees the key, so the builder's addTaskIfAbsent then succeeds.
            assertTrue(AsyncTasks.getTask(first).cancel());
            assertFalse(AsyncTasks.existValidTask(key));
            String second = AsyncTasks.task(DemoTaskHandler.DOMAIN).taskLockKey(key).taskContent(new DemoTask("c", 1, null))
                    .addTaskIfAbsent();
            assertNotNull(second);
            // The second task is cancelled as well, so nothing waits for the key once the lock is
            // released.
            assertTrue(AsyncTasks.getTask(second).cancel());
        } finally {
            lock.unlock();
        }
    }

    @Test
    void startRetryAndCancel() throws InterruptedException {
        String key = "demo-" + UUID.randomUUID();
        RLock lock = LockUtil.getRLock(key);
        lock.lock();
        String id;
        try {
            id = AsyncTasks.task(DemoTaskHandler.DOMAIN).taskLockKey(key).taskContent(new DemoTask("c", 1, null)).addTask();
            // Cancelling through the endpoint is final: a second cancel and a start both return
            // false.
            assertTrue(rest.postForObject("/async-task/" + id + "/cancel", null, Boolean.class));
            assertEquals(HandleStatusEnum.CANCELED, AsyncTasks.getTask(id).getStatus());
            assertFalse(AsyncTasks.getTask(id).cancel());
            assertFalse(AsyncTasks.getTask(id).start());
        } finally {
            lock.unlock();
        }
        // the cancelled task's queued instance leaves the monitor at its next tick (~1 s), when the
        // store refuses its heartbeat; a retry before that would not be queued
        Thread.sleep(2000);
        assertTrue(rest.postForObject("/async-task/" + id + "/retry", null, Boolean.class));
        assertEquals(HandleStatusEnum.OK.getCode(), await(id).getTaskStatus());

        // added without being started, a task waits until start()
        AsyncTaskReq req = new AsyncTaskReq().setTaskDomainCode(DemoTaskHandler.DOMAIN)
                .setTaskContent(new DemoTask("s", 1, null)).setExpireIn(60_000L);
        String waiting = taskManager.addTask(req, false).getTaskId();
        assertEquals(HandleStatusEnum.WAIT_HANDLE, AsyncTasks.getTask(waiting).getStatus());
        assertTrue(rest.postForObject("/async-task/" + waiting + "/start", null, Boolean.class));
        assertEquals(HandleStatusEnum.OK.getCode(), await(waiting).getTaskStatus());
    }

    @Test
    void collectionAndBundleBatchesRecordAnItemEach() {
        // The blank third item counts as a failure: 3 total, 3 processed, 2 succeeded, 1 failed.
        String collection = post("/async-task/collection", List.of("a", "b", " "));
        // five items read two per page: the third page reaches the total and is the last asked for
        String bundle = rest.postForObject("/async-task/bundle?count=5", null, String.class);

        AsyncTaskResult result = await(collection);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertEquals(List.of(3, 3, 2, 1), List.of(result.getTotalProcess(), result.getCurrentProcess(),
                result.getSuccessCount(), result.getFailureCount()));
        // One job item row is recorded per item, failed items included.
        assertEquals(3, itemCount(collection));

        result = await(bundle);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertEquals(List.of(5, 5, 5), List.of(result.getTotalProcess(), result.getCurrentProcess(), result.getSuccessCount()));
        assertEquals(5, itemCount(bundle));
    }

    @Test
    void customSerializerStoresItsOwnForm() {
        String id = post("/async-task/text", new DemoTask("ab", 3, null));
        // The stored content is the handler's own text form, read from the domain and not from the
        // result.
        assertEquals("ab*3", taskDomain.getTask(id).getTaskContent());
        assertEquals("ababab", await(id).getHandleResult());
    }

    @Test
    void exportIsWrittenUploadedAndLinked() throws Exception {
        String name = "export-" + UUID.randomUUID();
        // Two steps give a CSV with a header and one row per step, numbered from 1.
        AsyncTaskResult result = await(post("/async-task/export", new DemoTask(name, 2, null)));
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus(), result.getHandleRemark());
        JSONObject file = JSON.parseObject(result.getHandleResult());
        assertEquals(name + ".csv", file.getString("fileName"));
        // The file is fetched through its download URL, so this also checks the upload and the
        // link.
        try (InputStream in = URI.create(file.getString("fileUrl")).toURL().openStream()) {
            assertEquals("name,step\n" + name + ",1\n" + name + ",2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void importOfAnUploadedFile() {
        MultiValueMap<String, Object> upload = new LinkedMultiValueMap<>();
        // A random first line makes the content new on every run. The blank last line is not
        // counted, which gives 2 lines.
        upload.add("file", new ByteArrayResource((UUID.randomUUID() + "\nb\n\n").getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "lines.txt";
            }
        });
        String id = rest.postForObject("/async-task/import", upload, String.class);
        // The identical upload straight after is refused as already uploaded.
        assertTrue(rest.postForObject("/async-task/import", upload, String.class).contains("文件已经上传过"));
        AsyncTaskResult result = await(id);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertEquals("{\"lines\":2}", result.getHandleResult());
    }

    private String post(String uri, Object body) {
        return rest.postForObject(uri, body, String.class);
    }

    private List<String> eventsOf(String id) {
        // The events endpoint returns a JSON array of strings such as "start", "process 2/2" and
        // "completed FAILURE".
        return List.of(rest.getForObject("/async-task/" + id + "/events", String[].class));
    }

    private int itemCount(String taskId) {
        // Counts the job item rows recorded for the task, one per processed item in the batch
        // tests.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM async_task_job_item WHERE task_id = ?", Integer.class, taskId);
    }

    /**
     * The task's result once it has ended (at most 10 s).
     */
    private static AsyncTaskResult await(String taskId) {
        // Any status other than WAIT_HANDLE and HANDLING counts as ended. On timeout the last,
        // unfinished result is returned, and the caller's status assertion fails.
        return poll(() -> AsyncTasks.getTask(taskId).getResult(),
                r -> !HandleStatusEnum.WAIT_HANDLE.eq(r.getTaskStatus()) && !HandleStatusEnum.HANDLING.eq(r.getTaskStatus()));
    }

    private static <T> T poll(Supplier<T> supplier, Predicate<T> done) {
        long deadline = System.currentTimeMillis() + 10_000;
        // The value is checked once before any sleep, so an already finished task returns at once.
        // After that it is re-read every 100 ms until it is done or 10,000 ms pass, and the last
        // value is returned either way.
        T value = supplier.get();
        while (!done.test(value) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt aborts the wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
            value = supplier.get();
        }
        return value;
    }
}

/*
 * Runs inside the async task package to reach its package-private manager, monitor and clear job
 * with the full example context. One test plants a task whose only job belongs to a node whose
 * heartbeat is ten minutes old. It then runs a monitor once and waits for this node to finish the
 * task. The other test inserts tasks that expired 31 and 29 days ago and checks that the clear job
 * removes only the older one, along with its job and item rows.
 */
package org.cyralio.lite.sdk.asynctask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.cyralio.lite.example.ExampleApplication;
import org.cyralio.lite.example.asynctask.DemoTaskHandler;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobItemInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.util.ServiceInfo;

/**
 * The package-private parts of the async tasks in the example's context: the takeover of a task
 * whose node stopped heartbeating, and the cleanup job.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AsyncTaskRecoveryTest {

    /**
     * The long literal keeps multiples in long arithmetic: 31 * DAY is 2,678,400,000 ms, which is
     * past the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private AsyncTaskManager taskManager;
    @Autowired
    private AsyncTaskDomain taskDomain;
    @Autowired
    private AsyncTaskClearJob clearJob;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void staleTaskIsTakenOver() throws InterruptedException {
        long now = System.currentTimeMillis();
        // The expiry is a minute ahead, so the task is still live when the monitor sees it.
        String id = insertTask(now + 60_000);
        // a node took the task and then stopped heartbeating ten minutes ago
        assertNotNull(taskDomain.insertJob(new AsyncJobInsertReq().setTaskId(id).setTaskJobId(IdWorker.getIdStr()).setTaskServer("dead-node")));
        assertTrue(taskDomain.updateHeartbeat(id, "dead-node", now - 600_000, 1, 0));

        // a monitor loads the tasks without a heartbeat on its first run (then every minute)
        new AsyncTaskMonitor(taskManager).run();
        // Loops until the status code is no longer below ERROR's code or ten seconds pass; the
        // next line then requires OK in particular.
        long deadline = System.currentTimeMillis() + 10_000;
        while (taskDomain.getTaskStatus(id) < HandleStatusEnum.ERROR.getCode() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(HandleStatusEnum.OK.getCode(), taskDomain.getTaskStatus(id));
        // The takeover reassigns the task to this node's server id.
        assertEquals(ServiceInfo.serverId(), taskDomain.getTask(id).getTaskServer());
        // Two job rows: the dead node's original one and the one added when this node took over.
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM async_task_job WHERE task_id = ?", Integer.class, id));
    }

    @Test
    void clearExpireTaskRemovesTasksExpiredLongAgoWithTheirJobsAndItems() {
        long now = System.currentTimeMillis();
        // The two expiries, 31 and 29 days back, sit on either side of the clear job's cutoff as
        // this test expects it.
        String expired = insertTask(now - 31 * DAY);
        String jobId = IdWorker.getIdStr();
        assertNotNull(taskDomain.insertJob(new AsyncJobInsertReq().setTaskId(expired).setTaskJobId(jobId)));
        taskDomain.insertJobItem(new AsyncJobItemInsertReq().setTaskId(expired).setTaskJobId(jobId).setTaskJobItemId(IdWorker.getIdStr()));
        String recent = insertTask(now - 29 * DAY);

        // an interrupt ends the random stagger (up to 30 s) at once
        Thread.currentThread().interrupt();
        // The interrupt flag set just before the call is cleared in finally with
        // Thread.interrupted, so it does not leak into later code on this thread.
        try {
            clearJob.clearExpireTask();
        } finally {
            Thread.interrupted();
        }
        assertNull(taskDomain.getTask(expired));
        assertNotNull(taskDomain.getTask(recent));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT (SELECT COUNT(*) FROM async_task_job WHERE task_id = ?)"
                + " + (SELECT COUNT(*) FROM async_task_job_item WHERE task_id = ?)", Integer.class, expired, expired));
        // The recent task is removed by hand because the clear job kept it.
        taskDomain.removeTask(recent);
    }

    /**
     * Creates a DemoTaskHandler task with a one-step content and the given expiry, and returns the
     * generated task id.
     */
    private String insertTask(long expireTime) {
        return taskDomain.insertTask(new AsyncTaskInsertReq().setTaskDomainCode(DemoTaskHandler.DOMAIN)
                .setTaskContent("{\"name\":\"orphan\",\"steps\":1}").setTaskExpireTime(expireTime)).getAsyncTaskId();
    }
}

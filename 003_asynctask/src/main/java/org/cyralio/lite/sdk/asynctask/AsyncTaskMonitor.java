/*
 * Keeps the task instances held by this process and drives them on each run: it starts new ones
 * and drops finished, expired or stale ones. At fixed periods it also heartbeats the queued tasks
 * and reclaims stale tasks from storage. A concurrent map keyed by task id sits beside the queue,
 * so each id is queued at most once. Entries enter both structures through addTask0 and leave both
 * through removeTask0. lastHeartBeatTime and lastLoadTime start at zero, so the first run
 * heartbeats and reloads at once.
 */
package org.cyralio.lite.sdk.asynctask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AsyncTaskMonitor implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(AsyncTaskMonitor.class);

    private final AsyncTaskManager manager;
    private final ConcurrentLinkedQueue<AsyncTaskInstance> taskQueue;
    private final Map<String, AsyncTaskInstance> taskIds;
    private long lastHeartBeatTime;
    private long lastLoadTime;

    public AsyncTaskMonitor(AsyncTaskManager manager) {
        this.manager = manager;
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.taskIds = new ConcurrentHashMap<>(1024);
    }

    public void addTask(AsyncTaskInstance task) {
        boolean ok = this.addTask0(task);
        if (ok) {
            this.notifyMonitor();
        }
    }

    /**
     * Registers the instance only if readyForRun accepts it and no other instance already holds
     * its id; the identity check on computeIfAbsent's result tells these cases apart. A thrown
     * error is retried up to 1000000 times, with a 1 ms park between tries, and the method returns
     * false once the tries run out.
     */
    private boolean addTask0(AsyncTaskInstance task) {
        if (!task.readyForRun()) {
            return false;
        }

        TaskAddFunc taskAddFunc = new TaskAddFunc(task);

        for (int i = 0; i < 1000000; i++) {
            try {
                AsyncTaskInstance registered = this.taskIds.computeIfAbsent(task.getTaskId(), taskAddFunc);
                if (registered != task) {
                    return false;
                }
                this.taskQueue.add(task);
                return true;
            } catch (Throwable e) {
                if (i < 999999) {
                    LockSupport.parkNanos(1000000L);
                }
            }
        }

        return false;
    }

    /**
     * The queue entry goes first and then the id. The map removal is retried until it returns
     * normally, because a leftover id would make addTask0 refuse that task from then on.
     */
    private void removeTask0(Iterator<AsyncTaskInstance> it, AsyncTaskInstance task) {
        it.remove();

        for (; ; ) {
            try {
                this.taskIds.remove(task.getTaskId());
                return;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void run() {
        try {
            this.assignTasks();
            // 心跳
            if (System.currentTimeMillis() - this.lastHeartBeatTime >= AsyncTaskInstance.HEARTBEAT_PERIOD_TIME) {
                this.heartbeatTasks();
            }

            // 加载心跳超时的任务
            if (System.currentTimeMillis() - this.lastLoadTime >= AsyncTaskInstance.LOAD_NO_HEARTBEAT_TASK_PERIOD_TIME) {
                this.loadNoHeartbeatTasks();
            }
        } catch (Throwable e) {
            log.error("任务监控出现异常", e);
        }
    }

    /**
     * Tasks below STATE_RUNNING have not been started yet; tasks already running stay queued for
     * heartbeats.
     */
    private void assignTasks() {
        Iterator<AsyncTaskInstance> it = this.taskQueue.iterator();
        while (it.hasNext()) {
            AsyncTaskInstance task = it.next();
            if (this.isInvalidTask(task)) {
                this.removeTask0(it, task);
                continue;
            }

            if (task.getState() < AsyncTaskInstance.STATE_RUNNING) {
                // 处理新增任务
                boolean started = task.startJob();
                if (!started) {
                    // 启动失败，不再处理该任务
                    this.removeTask0(it, task);
                    continue;
                }
            }
        }
    }

    private void heartbeatTasks() {
        // The timestamp is taken before the pass, so the period counts from the start of the pass.
        this.lastHeartBeatTime = System.currentTimeMillis();

        Iterator<AsyncTaskInstance> it = this.taskQueue.iterator();
        while (it.hasNext()) {
            AsyncTaskInstance task = it.next();
            if (this.isInvalidTask(task)) {
                this.removeTask0(it, task);
                continue;
            }

            boolean ok = task.heartbeat();
            if (!ok) {
                // 心跳失败，不再处理该任务
                this.removeTask0(it, task);
            }
        }
    }

    private void loadNoHeartbeatTasks() {
        this.lastLoadTime = System.currentTimeMillis();

        List<AsyncTaskInstance> tasks = this.manager.loadNoHeartbeatTasks();
        // resetTaskStatus(false) must succeed before registration. startJob is then called
        // directly instead of waiting for the next assignTasks pass, and a task whose id is
        // already queued is not started again.
        for (AsyncTaskInstance task : tasks) {
            if (task.resetTaskStatus(false)) {
                if (this.addTask0(task)) {
                    task.startJob();
                }
            }
        }
    }

    private boolean isInvalidTask(AsyncTaskInstance task) {
        int state = task.getState();
        if (state == AsyncTaskInstance.STATE_FAILURE || state == AsyncTaskInstance.STATE_COMPLETED) {
            // 执行终态，表示任务周期结束
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // A task is dropped here once its heartbeat is older than HEARTBEAT_TIMEOUT, but the
        // manager reloads it only after 1.5 times that. With a timeout of 60000 ms, a task last
        // heartbeated 70000 ms ago is dropped but not yet reloadable.
        return task.getTaskExpireTime() < currentTime || task.getTaskHeartbeat() < currentTime - AsyncTaskInstance.HEARTBEAT_TIMEOUT;
    }

    private void notifyMonitor() {
        // notify must be called while holding the queue's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (this.taskQueue) {
            this.taskQueue.notify();
        }
    }

    /**
     * Ignores the key and returns its fixed instance, so computeIfAbsent stores exactly the task
     * being added.
     */
    private static class TaskAddFunc implements Function<String, AsyncTaskInstance> {
        private final AsyncTaskInstance task;

        private TaskAddFunc(AsyncTaskInstance task) {
            this.task = task;
        }

        @Override
        public AsyncTaskInstance apply(String key) {
            return this.task;
        }
    }
}

/*
 * Represents one persisted async task on this server and drives it through an in-memory state
 * machine (init, wait, running, completed, failure) that lives in the inherited state field and
 * changes by STATE_UPDATER compare-and-set. start and retry use the stored task status and the
 * expiry time to decide whether to hand the instance to the manager; retry first resets the stored
 * row. Reset and heartbeat writes send the current version together with the next one, and the
 * local heartbeat and version advance only when the domain reports success. startJob claims the
 * task with a heartbeat, then builds a single or batch job for the handler and runs it on the
 * handler's thread pool. The job reports back through the onJob callbacks.
 */
package org.cyralio.lite.sdk.asynctask;

import org.apache.skywalking.apm.toolkit.trace.Trace;
import org.cyralio.lite.common.util.StateReference;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.cyralio.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResetReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.util.ServiceInfo;

class AsyncTaskInstance extends StateReference implements AsyncTask {

    /**
     * The numeric order is relied on: startJob accepts any state below RUNNING, that is INIT or
     * WAIT.
     */
    public static final int STATE_INIT = 0;//初始状态
    public static final int STATE_WAIT = 1;//等待执行
    public static final int STATE_RUNNING = 2;//运行中
    public static final int STATE_COMPLETED = 3;//完成
    public static final int STATE_FAILURE = 4;//失败

    public static final long HEARTBEAT_PERIOD_TIME = 5 * 1000L; //心跳发送频率 = 5秒
    public static final long HEARTBEAT_TIMEOUT = 45 * 1000L; //心跳超时时间 = 45秒（9次发送失败）
    public static final long LOAD_NO_HEARTBEAT_TASK_PERIOD_TIME = 60 * 1000L; //每隔1分钟重新加载任务

    private final AsyncTaskManager manager;
    private final AsyncTaskDomain taskDomain;
    private final AsyncTaskHandlerHolder handlerHolder;
    private final String taskId;
    private final String taskLockKey;
    private final String taskDomainCode;
    private final long taskExpireTime;
    private final AsyncTaskVO taskInfo;
    /**
     * Heartbeat timestamp last written to storage, set to the write time plus
     * HEARTBEAT_PERIOD_TIME, or 0 when the stored value was null.
     */
    private long taskHeartbeat;
    /**
     * Expected version for the next conditional update; a missing stored version counts as 0.
     */
    private long taskVersion;

    public AsyncTaskInstance(AsyncTaskManager manager, AsyncTaskDomain taskDomain,
                             AsyncTaskHandlerHolder handlerHolder, AsyncTaskVO taskInfo) {
        this.manager = manager;
        this.taskDomain = taskDomain;
        this.handlerHolder = handlerHolder;
        this.taskId = taskInfo.getAsyncTaskId();
        this.taskLockKey = taskInfo.getTaskLockKey();
        this.taskDomainCode = taskInfo.getTaskDomainCode();
        this.taskExpireTime = taskInfo.getTaskExpireTime();
        this.taskInfo = taskInfo;
        this.taskHeartbeat = taskInfo.getTaskHeartbeat() == null ? 0L : taskInfo.getTaskHeartbeat();
        this.taskVersion = taskInfo.getTaskVersion() == null ? 0L : taskInfo.getTaskVersion();
        // Every instance starts in INIT, which start, retry and readyForRun each require.
        this.state = STATE_INIT;
    }

    /**
     * 开始执行任务（重启后继续执行）
     */
    @Override
    public boolean start() {
        if (this.state != STATE_INIT) {
            return false;
        }
        //已过期的任务不再执行
        if (taskExpireTime < System.currentTimeMillis()) {
            return false;
        }
        final Integer taskStatus = taskInfo.getTaskStatus();
        // HANDLING counts as success without scheduling anything here; only WAIT_HANDLE tasks are
        // passed to the manager, and every other stored status returns false.
        if (HandleStatusEnum.HANDLING.eq(taskStatus)) {
            return true;
        }
        if (HandleStatusEnum.WAIT_HANDLE.eq(taskStatus)) {
            manager.executeTaskInstance(this);
            return true;
        }
        return false;
    }

    /**
     * 重试任务（只包括：允许重试的状态，如取消，完成，异常等状态）
     */
    @Override
    public boolean retry() {
        if (this.state != STATE_INIT) {
            return false;
        }
        //已过期的任务不再执行
        if (taskExpireTime < System.currentTimeMillis()) {
            return false;
        }
        final Integer taskStatus = taskInfo.getTaskStatus();
        // Waiting or handling tasks cannot be retried; any other status is first reset to
        // WAIT_HANDLE in storage, and a reset the domain rejects schedules nothing.
        if (HandleStatusEnum.WAIT_HANDLE.eq(taskStatus) || HandleStatusEnum.HANDLING.eq(taskStatus)) {
            return false;
        }
        if (resetTaskStatus(true)) {
            manager.executeTaskInstance(this);
            return true;
        }
        return false;
    }

    /**
     * Claims the task for this server with a fresh heartbeat and a version bump: with version 4 it
     * sends current 4 and next 5, and only on success updates the local heartbeat, the version and
     * the cached status. When updateColumns is true it also records the current user from
     * AuthContext.
     */
    public boolean resetTaskStatus(boolean updateColumns) {
        final long currentVersion = taskVersion;
        final long nextHeartbeat = nextHeartbeat();
        final long nextVersion = nextVersion(currentVersion);
        final AsyncTaskResetReq req = new AsyncTaskResetReq()
                .setTaskId(taskId)
                .setTaskServer(ServiceInfo.serverId())
                .setHeartbeat(nextHeartbeat)
                .setNextVersion(nextVersion)
                .setCurrentVersion(currentVersion);
        if(updateColumns) {
            req.setUpdateUser(AuthContext.currentUserId());
            req.setUpdateUserName(AuthContext.currentUsername());
        }
        final boolean ok = taskDomain.reset(req);
        if (ok) {
            taskHeartbeat = nextHeartbeat;
            taskVersion = nextVersion;
            taskInfo.setTaskStatus(HandleStatusEnum.WAIT_HANDLE.getCode());
        }
        return ok;
    }

    @Override
    public boolean cancel() {
        final Integer taskStatus = taskInfo.getTaskStatus();
        // Only a task whose cached status is WAIT_HANDLE reaches cancelTask; the short-circuit
        // means other statuses never touch storage.
        final boolean ok = HandleStatusEnum.WAIT_HANDLE.eq(taskStatus) && taskDomain.cancelTask(taskId);
        if (ok) {
            taskInfo.setTaskStatus(HandleStatusEnum.CANCELED.getCode());
        }
        return ok;
    }

    @Override
    public HandleStatusEnum getStatus() {
        // Reads the live status from storage, unlike start, retry and cancel, which go by the
        // cached taskInfo status.
        final Integer status = taskDomain.getTaskStatus(taskId);
        return HandleStatusEnum.get(status);
    }

    @Override
    public AsyncTaskResult getResult() {
        return taskDomain.getTaskResult(taskId);
    }

    /**
     * 更新心跳时间（申请锁定任务）
     */
    protected boolean heartbeat() {
        // Passes the expected current version and its successor to the domain; a rejected update
        // leaves the local heartbeat and version unchanged, so the next attempt sends the same
        // expected version again.
        final long currentVersion = taskVersion;
        final long nextHeartbeat = nextHeartbeat();
        final long nextVersion = nextVersion(currentVersion);
        final boolean ok = taskDomain.updateHeartbeat(taskId, ServiceInfo.serverId(),
                nextHeartbeat, nextVersion, currentVersion);
        if (ok) {
            taskHeartbeat = nextHeartbeat;
            taskVersion = nextVersion;
        }
        return ok;
    }

    /**
     * 准备开始执行job实例
     */
    protected boolean readyForRun() {
        // The CAS lets only one caller move INIT to WAIT; the plain read first skips the CAS when
        // the state has already moved on.
        return this.state == STATE_INIT && STATE_UPDATER.compareAndSet(this, STATE_INIT, STATE_WAIT);
    }

    /**
     * 开始执行job
     */
    @Trace
    protected boolean startJob() {
        int s = this.state;
        // The state is read once, so the CAS from INIT or WAIT to RUNNING fails if another thread
        // changed it in between.
        if (s < STATE_RUNNING && STATE_UPDATER.compareAndSet(this, s, STATE_RUNNING)) {
            // The job is built only after a successful heartbeat; a rejected heartbeat, or a
            // handler that is neither single nor batch, marks the instance FAILURE.
            AsyncTaskJob job = heartbeat() ? newJobInstance() : null;
            if (job == null) {
                STATE_UPDATER.set(this, STATE_FAILURE);
                return false;
            }
            handlerHolder.getThreadPool().execute(job);
            return true;
        }
        // A caller that lost the CAS, or arrives while the job runs, gets true only if the state
        // is RUNNING; completed and failed instances give false.
        return state == STATE_RUNNING;
    }

    /**
     * Picks the job type from the handler's runtime type, checking single before batch, and
     * returns null for any other handler.
     */
    private AsyncTaskJob newJobInstance() {
        AsyncTaskHandler handler = handlerHolder.getHandler();
        if (handler instanceof AsyncTaskSingleHandler) {
            return new AsyncTaskSingleJob<>(this);
        } else if (handler instanceof AsyncBatchTaskHandler) {
            return new AsyncTaskBatchJob<>(this);
        }
        return null;
    }

    /**
     * job等待执行
     */
    protected void onJobWaitForRun() {
        // Moving RUNNING back to WAIT lets a later startJob run the job again, since startJob
        // accepts states below RUNNING.
        if (this.state == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, STATE_RUNNING, STATE_WAIT);
        }
    }

    /**
     * job执行失败
     */
    protected void onJobFailure() {
        int s = this.state;
        // Failure, like completion below, is recorded only from RUNNING; any other state is left
        // unchanged.
        if (s == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, s, STATE_FAILURE);
        }
    }

    /**
     * job完成
     */
    protected void onJobCompleted() {
        int s = this.state;
        if (s == STATE_RUNNING) {
            STATE_UPDATER.compareAndSet(this, s, STATE_COMPLETED);
        }
    }

    protected AsyncTaskListenerHolder[] getListenerHolders() {
        return manager.getListenerHolders();
    }

    private static long nextHeartbeat() {
        // At a clock reading of 1,000,000 ms this gives 1,005,000.
        return System.currentTimeMillis() + HEARTBEAT_PERIOD_TIME;
    }

    private static long nextVersion(long version) {
        return version + 1L;
    }

    public AsyncTaskManager getManager() {
        return manager;
    }

    public AsyncTaskDomain getTaskDomain() {
        return taskDomain;
    }

    public AsyncTaskHandlerHolder getHandlerHolder() {
        return handlerHolder;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    public String getTaskLockKey() {
        return taskLockKey;
    }

    public String getTaskDomainCode() {
        return taskDomainCode;
    }

    public long getTaskExpireTime() {
        return taskExpireTime;
    }

    public AsyncTaskVO getTaskInfo() {
        return taskInfo;
    }

    public long getTaskHeartbeat() {
        return taskHeartbeat;
    }

}

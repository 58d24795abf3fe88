/*
 * Runs one execution (a job) of an asynchronous task. run takes a distributed lock keyed by the
 * task's lock key or task ID, writes a job record, deserializes the task content and calls the
 * subclass's doExecute. Progress counters are volatile fields that subclasses update;
 * setTotalProcess and updateProgress push them to the task domain and to listeners through
 * AsyncUtil, keyed by task ID. When doExecute ends, complete settles the status and complete0
 * stores the result and notifies listeners. Whatever happens, run reports one outcome to the
 * AsyncTaskInstance and releases the lock.
 */
package org.cyralio.lite.sdk.asynctask;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.redisson.api.RLock;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobCompleteReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobVO;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.service.util.LockUtil;
import org.cyralio.lite.util.AsyncUtil;
import org.cyralio.lite.util.ServiceInfo;

/**
 * 异步任务
 *
 */
@SuppressWarnings("all")
abstract class AbstractAsyncTaskJob<T> extends AbstractAsyncTaskContext<T> implements AsyncTaskJob {
    /**
     * 作业ID
     */
    protected final String taskJobId;
    /**
     * 单节点作业
     */
    protected final boolean singleJobFlag;
    /**
     * 作业开始时间
     */
    protected LocalDateTime jobStartTime;
    /**
     * 任务内容
     */
    protected T taskContent;
    /**
     * 总进度
     */
    protected volatile int totalProcessValue;
    /**
     * 当前进度
     */
    protected volatile int currentProcessValue;
    /**
     * 成功数量
     */
    protected volatile int successCountValue;
    /**
     * 失败数量
     */
    protected volatile int failureCountValue;

    public AbstractAsyncTaskJob(AsyncTaskInstance taskInstance, boolean singleJobFlag) {
        super(taskInstance);
        this.singleJobFlag = singleJobFlag;
        // Each job gets a fresh ID, so repeated runs of the same task produce separate job
        // records.
        this.taskJobId = IdWorker.getIdStr();
        this.totalProcessValue = this.currentProcessValue = 0;
        this.successCountValue = this.failureCountValue = 0;
    }

    /**
     * 获取异步任务作业ID
     */
    @Override
    public String getTaskJobId() {
        return taskJobId;
    }

    /**
     * 获取异步任务作业开始时间
     */
    @Override
    public LocalDateTime getJobStartTime() {
        return jobStartTime;
    }

    /**
     * 获取异步任务内容
     */
    @Override
    public T getTaskContent() {
        return taskContent;
    }

    /**
     * 获取总进度
     */
    @Override
    public int getTotalProcess() {
        return totalProcessValue;
    }

    /**
     * 获取当前进度
     */
    @Override
    public int getCurrentProcess() {
        return currentProcessValue;
    }

    /**
     * 获取成功数量
     */
    @Override
    public int getSuccessCount() {
        return successCountValue;
    }

    /**
     * 获取失败数量
     */
    @Override
    public int getFailureCount() {
        return failureCountValue;
    }

    @Override
    public void run() {
        // 作业执行状态：1 等待执行，3 已执行，4 创建作业失败
        int status = AsyncTaskInstance.STATE_WAIT;
        // Read before the try so the finally block can log task fields whichever path is taken.
        AsyncTaskVO taskInfo = taskInstance.getTaskInfo();
        // 获取锁
        RLock lock = null;
        try {
            // 设置上下文
            AuthContext.mock(taskInfo.getCreateUser(), taskInfo.getCreateUserName());
            // Tasks that share a lock key run one at a time; when the key is empty, each task
            // locks only on its own ID.
            lock = LockUtil.getRLock(StringUtils.defaultIfEmpty(taskInstance.getTaskLockKey(), taskInstance.getTaskId()));
            // If the lock is not obtained, status stays STATE_WAIT and the finally block reports
            // onJobWaitForRun instead of completion.
            if (this.tryLock(lock)) {
                // 创建任务作业
                jobStartTime = LocalDateTime.now();
                // The start time is set before the insert, so getJobStartTime is non-null from
                // here on even if the insert fails.
                AsyncTaskJobVO job = this.insertJob(jobStartTime);
                // A null job means the job record could not be written. STATE_FAILURE then reports
                // onJobFailure and doExecute is skipped.
                if (job == null) {
                    status = AsyncTaskInstance.STATE_FAILURE;
                }
                else {
                    // Status is set to completed before execution because doExecute(job) catches
                    // every Throwable itself and records it through complete, so the task still
                    // counts as run.
                    status = AsyncTaskInstance.STATE_COMPLETED;
                    log.info("异步任务[{}]-[{}:{}]启动", taskInfo.getTaskDomainCode(), taskInfo.getAsyncTaskId(), taskInfo.getTaskName());
                    // 开始执行
                    this.doExecute(job);
                }
            }
        } finally {
            // 更新任务状态
            if (status == AsyncTaskInstance.STATE_FAILURE) {
                // The finally block always reports one of three outcomes, even when
                // AuthContext.mock or lock lookup throws. In that case status is still STATE_WAIT.
                taskInstance.onJobFailure();
            } else if (status == AsyncTaskInstance.STATE_WAIT) {
                taskInstance.onJobWaitForRun();
            } else {
                taskInstance.onJobCompleted();
                log.info("异步任务[{}]-[{}:{}]完成", taskInfo.getTaskDomainCode(), taskInfo.getAsyncTaskId(), taskInfo.getTaskName());
            }
            // Unlocking happens after the instance has been notified, so a lock that was never
            // acquired (null or not held) is simply skipped.
            this.unLock(lock);
        }
    }

    /**
     * 获取锁
     */
    private boolean tryLock(RLock lock) {
        boolean locked = false;
        if (lock != null) {
            try {
                long lockTime = taskInstance.getHandlerHolder().getLockTime();
                // Waits at most 100 ms for the lock. The lease time from the handler holder makes
                // the lock expire by itself if it is never released.
                locked = lock.tryLock(100, lockTime, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                // Any failure while acquiring leaves locked false, so run treats it like a lock
                // held elsewhere and reports the job as waiting.
                this.unLock(lock);
            }
        }
        return locked;
    }

    /**
     * 创建写存库作业
     */
    private AsyncTaskJobVO insertJob(LocalDateTime startTime) {
        AsyncJobInsertReq req = new AsyncJobInsertReq()
                .setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setSingleJobFlag(singleJobFlag ? 1 : 0)
                .setTaskServer(ServiceInfo.serverId())
                .setJobStartTime(startTime)
                .setJobApplication(ServiceInfo.serviceName())
                .setJobServer(ServiceInfo.serverId())
                .setJobThreadName(Thread.currentThread().getName())
                .setJobTid(TraceContext.traceId());
        // A null return makes run report the job as failed without executing it.
        return taskInstance.getTaskDomain().insertJob(req);
    }

    private void doExecute(AsyncTaskJobVO job) {
        // The error is captured rather than rethrown, so complete runs exactly once with either
        // the Throwable or null.
        Throwable error = null;
        try {
            // 执行开始
            AsyncUtil.execute(this.getTaskId(), this::onStarted);
            // 反序列化任务内容
            this.taskContent = (T) taskInstance.getHandlerHolder().deserializeContent(job.getTaskContent());
            // 具体任务执行
            this.doExecute();

        } catch (Throwable e) {
            error = e;
        } finally {
            this.complete(error);
        }
    }

    /**
     * Hook for the actual work. taskContent is already deserialized when it is called, and
     * anything it throws becomes the job's FAILURE or ERROR status.
     */
    protected abstract void doExecute() throws Throwable;

    /**
     * 释放锁
     */
    private void unLock(RLock lock) {
        try {
            // Errors while releasing are swallowed so they cannot replace the outcome already
            // reported in run.
            if (lock != null && lock.isLocked()) {
                lock.unlock();
            }
        } catch (Throwable e) {
            // 释放失败时忽略
        }
    }

    /**
     * 任务开始
     */
    private void onStarted() {
        // 侦听
        AsyncTaskListenerHolder[] listeners = taskInstance.getListenerHolders();
        // An exception from one listener skips the listeners after it in the array.
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onStart(this);
            }
        }
    }

    /**
     * 设置总进度
     */
    public void setTotalProcess(int totalProcess) {
        // Negative totals are clamped, e.g. -5 is stored and sent as 0.
        totalProcess = Math.max(totalProcess, 0);
        totalProcessValue = totalProcess;
        // Only the total is set on this request; the current, success and failure counts are left
        // unset.
        AsyncJobProcessReq progressReq = new AsyncJobProcessReq()
                .setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setTotalProcess(totalProcess);
        this.updateProgress(progressReq);
    }

    protected final void updateProgress(AsyncJobProcessReq progressReq) {
        // The write runs through AsyncUtil keyed by task ID, so the caller does not wait on the
        // task domain. Listeners read the fields when the lambda runs, which may be newer than the
        // values in the request.
        AsyncUtil.execute(this.getTaskId(), () -> {
            taskInstance.getTaskDomain().updateJobProcess(progressReq);
            this.onProgress();
        });
    }

    /**
     * 进度更新
     */
    private void onProgress() {
        AsyncTaskListenerHolder[] listeners = taskInstance.getListenerHolders();
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onProcess(
                        this,
                        totalProcessValue,
                        currentProcessValue,
                        successCountValue,
                        failureCountValue
                );
            }
        }
    }

    /**
     * 任务执行结束，保存作业结果
     */
    @Override
    protected void complete0(HandleStatusEnum status, String handleRemark, Object handleResult) {
        // The end time is taken, and the result serialized, on the calling thread when the request
        // is built, not when the asynchronous write runs.
        AsyncJobCompleteReq completeReq = new AsyncJobCompleteReq()
                .setTaskId(this.getTaskId())
                .setTaskJobId(this.getTaskJobId())
                .setEndTime(LocalDateTime.now())
                .setStatus(status)
                .setRemark(handleRemark)
                .setResult(AsyncContentSerializer.defaultSerialize(handleResult));
        AsyncUtil.execute(this.getTaskId(), () -> {
            // Listeners hear of completion only after updateJobResult returns; if it throws,
            // onCompleted is not reached.
            taskInstance.getTaskDomain().updateJobResult(completeReq);
            this.onCompleted(status);
        });
    }

    /**
     * 任务结束
     */
    private void onCompleted(HandleStatusEnum status) {
        AsyncTaskListenerHolder[] listeners = taskInstance.getListenerHolders();
        if (listeners != null) {
            for (AsyncTaskListener listener : listeners) {
                listener.onCompleted(this, status);
            }
        }
    }
}

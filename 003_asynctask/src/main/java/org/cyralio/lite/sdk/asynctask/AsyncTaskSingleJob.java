/*
 * Runs one handler call for a task and reports its progress, clamping progress and counts before
 * sending them through updateProgress.
 */
package org.cyralio.lite.sdk.asynctask;

import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobProcessReq;

/**
 * 单次执行的异步任务作业
 */
class AsyncTaskSingleJob<T> extends AbstractAsyncTaskJob<T> implements AsyncTaskSingleContext<T> {

    public AsyncTaskSingleJob(final AsyncTaskInstance taskInstance) {
        super(taskInstance, true);
    }

    @Override
    public void updateProcess(final String processRemark) {
        // Only the remark is sent; the cached progress and counts are left unchanged.
        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(this.getTaskId()).setTaskJobId(this.getTaskJobId()).setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @Override
    public void updateProcess(int currentProcess, final String processRemark) {
        // Progress is clamped to 0..totalProcessValue: with a total of 100, -5 becomes 0, 150
        // becomes 100 and 40 stays 40.
        currentProcess = currentProcess < 0 ? 0 : Math.min(currentProcess, this.totalProcessValue);

        this.currentProcessValue = currentProcess;
        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(this.getTaskId()).setTaskJobId(this.getTaskJobId()).setCurrentProcess(currentProcess).setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @Override
    public void updateProcess(int currentProcess, int successCount, int failureCount, final String processRemark) {
        currentProcess = currentProcess < 0 ? 0 : Math.min(currentProcess, this.totalProcessValue);
        // Negative counts are raised to 0, so -3 is both stored and sent as 0.
        successCount = Math.max(successCount, 0);
        failureCount = Math.max(failureCount, 0);

        this.currentProcessValue = currentProcess;
        this.successCountValue = successCount;
        this.failureCountValue = failureCount;

        AsyncJobProcessReq process = new AsyncJobProcessReq().setTaskId(this.getTaskId()).setTaskJobId(this.getTaskJobId()).setCurrentProcess(currentProcess).setSuccessCount(successCount).setFailureCount(failureCount).setProcessRemark(processRemark);
        this.updateProgress(process);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doExecute() throws Throwable {
        // The handler held for this domain must be an AsyncTaskSingleHandler, or the cast throws
        // ClassCastException. The job itself is passed as the context.
        AsyncTaskSingleHandler<T> handler = (AsyncTaskSingleHandler<T>) this.taskInstance.getHandlerHolder().getHandler();
        handler.handle(this, this.taskContent);
    }
}

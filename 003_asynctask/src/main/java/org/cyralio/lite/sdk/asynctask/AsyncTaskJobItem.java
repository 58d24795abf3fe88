/*
 * Runs one item of a batch task: it records the item in storage, calls the batch handler with the
 * item's data, then records the outcome and reports it to the owning batch job. Task-level values
 * such as content, progress and counts are read from the batch job. The item id, index, data and
 * start time belong to the item itself. run ends by passing any caught error to the inherited
 * complete, and this class supplies complete0 to write the result and notify the job.
 */
package org.cyralio.lite.sdk.asynctask;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.time.LocalDateTime;

import org.cyralio.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobItemCompleteReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobItemInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.util.AsyncUtil;

class AsyncTaskJobItem<T, D> extends AbstractAsyncTaskContext<T> implements AsyncTaskBatchContext<T, D>, Runnable {

    private final AsyncTaskBatchJob<T, D> taskJob;
    private final String taskJobItemId;//任务子项ID
    private final int jobItemIdx;//任务子项排序
    private final AsyncTaskJobItemData<D> data;
    private LocalDateTime jobItemStartTime;//任务子项开始执行时间

    public AsyncTaskJobItem(AsyncTaskBatchJob<T, D> taskJob, int jobItemIdx,
                            AsyncTaskJobItemData<D> data) {
        // The item shares the batch job's attrs, and the task instance provides access to the
        // handler and the domain.
        super(taskJob.getTaskInstance(), taskJob.attrs);
        this.taskJob = taskJob;
        this.jobItemIdx = jobItemIdx;
        // Each item gets a new IdWorker id, separate from the job id it reports through
        // getTaskJobId.
        this.taskJobItemId = IdWorker.getIdStr();
        this.data = data;
    }

    @Override
    public String getTaskJobId() {
        return taskJob.getTaskJobId();
    }

    @Override
    public LocalDateTime getJobStartTime() {
        return taskJob.getJobStartTime();
    }

    @Override
    public T getTaskContent() {
        return taskJob.getTaskContent();
    }

    @Override
    public int getTotalProcess() {
        return taskJob.getTotalProcess();
    }

    @Override
    public int getCurrentProcess() {
        return taskJob.getCurrentProcess();
    }

    @Override
    public int getSuccessCount() {
        return taskJob.getSuccessCount();
    }

    @Override
    public int getFailureCount() {
        return taskJob.getFailureCount();
    }

    @Override
    public void run() {
        // The start time is set before the insert, so the stored row and getJobItemStartTime carry
        // the same value.
        this.jobItemStartTime = LocalDateTime.now();
        insertJobItem(jobItemStartTime);

        Throwable error = null;
        // Any Throwable from the handler, including errors, is caught and passed to complete in
        // finally, so a failing handler still has its outcome recorded; on success the error is
        // null.
        try {
            AsyncBatchTaskHandler<T, D> handler = (AsyncBatchTaskHandler) taskInstance.getHandlerHolder().getHandler();
            handler.handle(this, data.getData());
        } catch (Throwable e) {
            error = e;
        } finally {
            complete(error);
        }

    }

    protected void insertJobItem(LocalDateTime dateTime) {
        final AsyncJobItemInsertReq req = new AsyncJobItemInsertReq()
                .setTaskId(getTaskId())
                .setTaskJobId(getTaskJobId())
                .setTaskJobItemId(getTaskJobItemId())
                .setJobItemIdx(jobItemIdx)
                .setJobItemStartTime(dateTime)
                .setJobItemName(data.getJobItemName())
                .setReferenceType(data.getReferenceType())
                .setReferenceId(data.getReferenceId())
                .setReferenceNo(data.getReferenceNo());
        // The insert is passed to AsyncUtil.execute keyed by the task id rather than run directly;
        // the result update in complete0 uses the same key.
        AsyncUtil.execute(getTaskId(), () -> taskInstance.getTaskDomain().insertJobItem(req));
    }

    @Override
    protected void complete0(HandleStatusEnum status, String handleRemark, Object handleResult) {
        // The handler result is stored through the default serializer, not through any serializer
        // the handler implements.
        final AsyncJobItemCompleteReq completeReq = new AsyncJobItemCompleteReq()
                .setTaskJobItemId(taskJobItemId)
                .setEndTime(LocalDateTime.now())
                .setStatus(status)
                .setRemark(handleRemark)
                .setResult(AsyncContentSerializer.defaultSerialize(handleResult));
        AsyncUtil.execute(getTaskId(), () -> taskInstance.getTaskDomain().updateJobItemResult(completeReq));

        // The job is notified after the result write has been handed off, with the same status and
        // remark.
        taskJob.onJobItemCompleted(this, status, handleRemark);
    }

    @Override
    public String getTaskJobItemId() {
        return taskJobItemId;
    }

    @Override
    public LocalDateTime getJobItemStartTime() {
        return jobItemStartTime;
    }

    @Override
    public int getTotalItemCount() {
        return taskJob.getTotalItemCount();
    }

    @Override
    public int getJobItemIdx() {
        return jobItemIdx;
    }

    @Override
    public AsyncTaskJobItemData<D> getJobItemData() {
        return data;
    }

}

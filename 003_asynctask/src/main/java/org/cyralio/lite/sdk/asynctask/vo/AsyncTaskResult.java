/*
 * Reports the outcome of one task to a caller: its id, a boxed status, remark and result text,
 * plus four int counters. It is built by chaining setters on a single mutable instance.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

/**
 * Status and result of a task, with the progress of its latest job. Setters return this for
 * chaining.
 */
public class AsyncTaskResult implements Serializable {
    /**
     * Explicit so the serialization id does not come from the compiler's computed default.
     */
    private static final long serialVersionUID = -4207890502962912647L;

    /** 任务id */
    private String taskId;
    /** 任务状态 */
    private Integer taskStatus;
    /** 备注 */
    private String handleRemark;
    /** 处理结果 */
    private String handleResult;
    /** 总处理数 */
    private int totalProcess;
    /** 当前处理数 */
    private int currentProcess;
    /** 当前处理成功数 */
    private int successCount;
    /** 当前处理失败数 */
    private int failureCount;
    public String getTaskId() {
        return taskId;
    }
    /**
     * Boxed, so null means no status was set, whereas the counters below can never be null.
     */
    public Integer getTaskStatus() {
        return taskStatus;
    }
    public String getHandleRemark() {
        return handleRemark;
    }
    public String getHandleResult() {
        return handleResult;
    }
    /**
     * The counters are primitive ints that default to 0, so a result built without job data
     * reports 0 of 0 processed.
     */
    public int getTotalProcess() {
        return totalProcess;
    }
    public int getCurrentProcess() {
        return currentProcess;
    }
    public int getSuccessCount() {
        return successCount;
    }
    public int getFailureCount() {
        return failureCount;
    }
    public AsyncTaskResult setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncTaskResult setTaskStatus(final Integer taskStatus) {
        this.taskStatus = taskStatus;
        return this;
    }
    public AsyncTaskResult setHandleRemark(final String handleRemark) {
        this.handleRemark = handleRemark;
        return this;
    }
    public AsyncTaskResult setHandleResult(final String handleResult) {
        this.handleResult = handleResult;
        return this;
    }
    /**
     * The setters take any int, negatives included; nothing here checks that currentProcess stays
     * within totalProcess or that successCount plus failureCount equals it.
     */
    public AsyncTaskResult setTotalProcess(final int totalProcess) {
        this.totalProcess = totalProcess;
        return this;
    }
    public AsyncTaskResult setCurrentProcess(final int currentProcess) {
        this.currentProcess = currentProcess;
        return this;
    }
    public AsyncTaskResult setSuccessCount(final int successCount) {
        this.successCount = successCount;
        return this;
    }
    public AsyncTaskResult setFailureCount(final int failureCount) {
        this.failureCount = failureCount;
        return this;
    }
    
}

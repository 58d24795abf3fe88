/*
 * Request object that reports a job's progress: it carries total, current, success and failure
 * counts plus a remark, keyed by task id and job id. Every setter returns this for chaining.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncJobProcessReq implements Serializable{
    private static final long serialVersionUID = -643293490570309094L;

    /** 任务id */
    private String taskId;
    /** 任务流程id */
    private String taskJobId;
    /** 总处理数 */
    private int totalProcess = -1;
    /** 当前处理数 */
    private int currentProcess = -1;
    /** 当前处理成功数 */
    private int successCount = -1;
    /** 当前处理失败数 */
    private int failureCount = -1;
    /** 当前处理描述 */
    private String processRemark;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskJobId() {
        return taskJobId;
    }
    /**
     * All four counts start at -1, so a count that was never set reads -1, which sets it apart
     * from a real count of zero.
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
    public String getProcessRemark() {
        return processRemark;
    }
    public AsyncJobProcessReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncJobProcessReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }
    /**
     * The counts are stored independently, with no check that ties them together; for example, a
     * current count of 5 against a total of 3 is kept exactly as given.
     */
    public AsyncJobProcessReq setTotalProcess(final int totalProcess) {
        this.totalProcess = totalProcess;
        return this;
    }
    public AsyncJobProcessReq setCurrentProcess(final int currentProcess) {
        this.currentProcess = currentProcess;
        return this;
    }
    public AsyncJobProcessReq setSuccessCount(final int successCount) {
        this.successCount = successCount;
        return this;
    }
    public AsyncJobProcessReq setFailureCount(final int failureCount) {
        this.failureCount = failureCount;
        return this;
    }
    /**
     * The remark is free text; in the export handler, progress messages such as the upload step
     * end up as remarks like this one.
     */
    public AsyncJobProcessReq setProcessRemark(final String processRemark) {
        this.processRemark = processRemark;
        return this;
    }
    
}

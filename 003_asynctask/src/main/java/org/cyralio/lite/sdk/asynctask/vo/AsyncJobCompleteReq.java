/*
 * Request object that reports the end of a job run: it names the task and job, the time the run
 * ended, the resulting status, a remark, and the result in string form. Every setter returns this,
 * so a whole request can be built in one chained expression.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.cyralio.lite.service.constant.HandleStatusEnum;

public class AsyncJobCompleteReq implements Serializable{
    private static final long serialVersionUID = 8389196446977518992L;

    /** 任务id */
    private String taskId;
    /** 任务流程id */
    private String taskJobId;
    /** 任务流程结束时间 */
    private LocalDateTime endTime;
    /** 任务执行状态 */
    private HandleStatusEnum status;
    /** 备注 */
    private String remark;
    /** 处理结果 */
    private String result;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskJobId() {
        return taskJobId;
    }
    /**
     * LocalDateTime carries no time zone, so the end time must be read in the same zone in which
     * it was written.
     */
    public LocalDateTime getEndTime() {
        return endTime;
    }
    /**
     * The status is a HandleStatusEnum, the same type the export handler sets on its task context.
     */
    public HandleStatusEnum getStatus() {
        return status;
    }
    public String getRemark() {
        return remark;
    }
    public String getResult() {
        return result;
    }
    public AsyncJobCompleteReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncJobCompleteReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }
    public AsyncJobCompleteReq setEndTime(final LocalDateTime endTime) {
        this.endTime = endTime;
        return this;
    }
    public AsyncJobCompleteReq setStatus(final HandleStatusEnum status) {
        this.status = status;
        return this;
    }
    public AsyncJobCompleteReq setRemark(final String remark) {
        this.remark = remark;
        return this;
    }
    /**
     * The result is a plain String, so a structured result must be serialized by the caller before
     * it is set here.
     */
    public AsyncJobCompleteReq setResult(final String result) {
        this.result = result;
        return this;
    }
    
}

/*
 * Request object that closes a single item within a job: it is identified only by the item id and
 * carries the end time, status, remark and a string result. Every setter returns this for
 * chaining.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.cyralio.lite.service.constant.HandleStatusEnum;

public class AsyncJobItemCompleteReq implements Serializable{
    private static final long serialVersionUID = 4286582413921136876L;

    /** 任务流程条目id */
    private String taskJobItemId;
    /** 任务流程条目结束时间 */
    private LocalDateTime endTime;
    /** 任务执行状态 */
    private HandleStatusEnum status;
    /** 备注 */
    private String remark;
    /** 处理结果 */
    private String result;
    public String getTaskJobItemId() {
        return taskJobItemId;
    }
    /**
     * LocalDateTime carries no time zone, so the end time must be read in the same zone in which
     * it was written.
     */
    public LocalDateTime getEndTime() {
        return endTime;
    }
    /**
     * Uses the same HandleStatusEnum as the job-level completion request, so item and job outcomes
     * share one set of values.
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
    public AsyncJobItemCompleteReq setTaskJobItemId(final String taskJobItemId) {
        this.taskJobItemId = taskJobItemId;
        return this;
    }
    public AsyncJobItemCompleteReq setEndTime(final LocalDateTime endTime) {
        this.endTime = endTime;
        return this;
    }
    public AsyncJobItemCompleteReq setStatus(final HandleStatusEnum status) {
        this.status = status;
        return this;
    }
    public AsyncJobItemCompleteReq setRemark(final String remark) {
        this.remark = remark;
        return this;
    }
    /**
     * The result is a plain String, so any structured value must be serialized by the caller
     * before it is set.
     */
    public AsyncJobItemCompleteReq setResult(final String result) {
        this.result = result;
        return this;
    }
    
}

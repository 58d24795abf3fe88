/*
 * Request object that registers one item of a job: it links the item to its task and job, gives
 * its position and name, can point to a related object by type, id and number, and stamps the time
 * the item started. Every setter returns this for chaining.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class AsyncJobItemInsertReq implements Serializable {
    private static final long serialVersionUID = -1560555559537691724L;

    /** 任务id */
    private String taskId;
    /** 任务流程id */
    private String taskJobId;
    /** 任务流程条目id */
    private String taskJobItemId;
    /** 任务流程条目索引 */
    private int jobItemIdx;
    /** 流程条目名称 */
    private String jobItemName;
    /** 关联对象类型 */
    private Integer referenceType;
    /** 关联对象 */
    private String referenceId;
    /** 关联对象编号 */
    private String referenceNo;
    /** 流程条目开始时间 */
    private LocalDateTime jobItemStartTime;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskJobId() {
        return taskJobId;
    }
    public String getTaskJobItemId() {
        return taskJobItemId;
    }
    /**
     * The index is a primitive int, so an index that was never set reads 0 and cannot be told
     * apart from a real first position.
     */
    public int getJobItemIdx() {
        return jobItemIdx;
    }
    public String getJobItemName() {
        return jobItemName;
    }
    /**
     * The reference type is an Integer and the reference id and number are Strings, so all three
     * can stay null when an item has no related object.
     */
    public Integer getReferenceType() {
        return referenceType;
    }
    public String getReferenceId() {
        return referenceId;
    }
    public String getReferenceNo() {
        return referenceNo;
    }
    /**
     * LocalDateTime carries no time zone, so the start time must be read in the same zone in which
     * it was written.
     */
    public LocalDateTime getJobItemStartTime() {
        return jobItemStartTime;
    }
    public AsyncJobItemInsertReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncJobItemInsertReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }
    public AsyncJobItemInsertReq setTaskJobItemId(final String taskJobItemId) {
        this.taskJobItemId = taskJobItemId;
        return this;
    }
    /**
     * The index is stored as given, with no check against other items, so giving two items the
     * same index is not rejected here.
     */
    public AsyncJobItemInsertReq setJobItemIdx(final int jobItemIdx) {
        this.jobItemIdx = jobItemIdx;
        return this;
    }
    public AsyncJobItemInsertReq setJobItemName(final String jobItemName) {
        this.jobItemName = jobItemName;
        return this;
    }
    public AsyncJobItemInsertReq setReferenceType(final Integer referenceType) {
        this.referenceType = referenceType;
        return this;
    }
    public AsyncJobItemInsertReq setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
        return this;
    }
    public AsyncJobItemInsertReq setReferenceNo(final String referenceNo) {
        this.referenceNo = referenceNo;
        return this;
    }
    public AsyncJobItemInsertReq setJobItemStartTime(final LocalDateTime jobItemStartTime) {
        this.jobItemStartTime = jobItemStartTime;
        return this;
    }
    
}

/*
 * Request object for creating a task: it holds the type, domain code, lock key and name, the
 * business order and main order the task belongs to, the content, an expiry time, and the server
 * that created it. Every setter returns this for chaining, and nothing is validated, so any field
 * that is not a primitive may be null.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

public class AsyncTaskInsertReq implements Serializable {
    private static final long serialVersionUID = -172748082724962143L;
    
    /** 任务类型 */
    private String taskType;
    /** 任务域编码 */
    private String taskDomainCode;
    /** 任务锁key */
    private String taskLockKey;
    /** 任务名称 */
    private String taskName;
    /** 业务订单类型 */
    private Integer bizOrderType;
    /** 业务订单id */
    private String bizOrderId;
    /** 业务订单编号 */
    private String bizOrderNo;
    /** 主业务订单类型 */
    private Integer mainOrderType;
    /** 主业务订单id */
    private String mainOrderId;
    /** 主业务订单编号 */
    private String mainOrderNo;
    /** 任务内容 */
    private String taskContent;
    /** 任务过期时间 */
    private long taskExpireTime;
    /** 任务创建所在的服务器 */
    private String taskServer;
    public String getTaskType() {
        return taskType;
    }
    public String getTaskDomainCode() {
        return taskDomainCode;
    }
    public String getTaskLockKey() {
        return taskLockKey;
    }
    public String getTaskName() {
        return taskName;
    }
    /**
     * Order types are Integer rather than int, so a task with no related business order can leave
     * the type null instead of choosing a sentinel number.
     */
    public Integer getBizOrderType() {
        return bizOrderType;
    }
    public String getBizOrderId() {
        return bizOrderId;
    }
    public String getBizOrderNo() {
        return bizOrderNo;
    }
    /**
     * The main-order fields mirror the business-order fields, so a task can refer to two orders at
     * once, each with its own type, id and number.
     */
    public Integer getMainOrderType() {
        return mainOrderType;
    }
    public String getMainOrderId() {
        return mainOrderId;
    }
    public String getMainOrderNo() {
        return mainOrderNo;
    }
    /**
     * The content is a String, so typed data such as query parameters or parsed import rows must
     * be serialized to text before it is set here.
     */
    public String getTaskContent() {
        return taskContent;
    }
    /**
     * The expiry is a primitive long, so an expiry that was never set reads 0, never null.
     */
    public long getTaskExpireTime() {
        return taskExpireTime;
    }
    public String getTaskServer() {
        return taskServer;
    }
    /**
     * Every setter stores its argument as given and returns this, which lets a full request be
     * assembled in a single chained expression.
     */
    public AsyncTaskInsertReq setTaskType(final String taskType) {
        this.taskType = taskType;
        return this;
    }
    public AsyncTaskInsertReq setTaskDomainCode(final String taskDomainCode) {
        this.taskDomainCode = taskDomainCode;
        return this;
    }
    public AsyncTaskInsertReq setTaskLockKey(final String taskLockKey) {
        this.taskLockKey = taskLockKey;
        return this;
    }
    public AsyncTaskInsertReq setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }
    public AsyncTaskInsertReq setBizOrderType(final Integer bizOrderType) {
        this.bizOrderType = bizOrderType;
        return this;
    }
    public AsyncTaskInsertReq setBizOrderId(final String bizOrderId) {
        this.bizOrderId = bizOrderId;
        return this;
    }
    public AsyncTaskInsertReq setBizOrderNo(final String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
        return this;
    }
    public AsyncTaskInsertReq setMainOrderType(final Integer mainOrderType) {
        this.mainOrderType = mainOrderType;
        return this;
    }
    public AsyncTaskInsertReq setMainOrderId(final String mainOrderId) {
        this.mainOrderId = mainOrderId;
        return this;
    }
    public AsyncTaskInsertReq setMainOrderNo(final String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
        return this;
    }
    public AsyncTaskInsertReq setTaskContent(final String taskContent) {
        this.taskContent = taskContent;
        return this;
    }
    /**
     * The value is stored unchanged; any conversion, such as turning a duration into a timestamp,
     * must happen before this call.
     */
    public AsyncTaskInsertReq setTaskExpireTime(final long taskExpireTime) {
        this.taskExpireTime = taskExpireTime;
        return this;
    }
    public AsyncTaskInsertReq setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
    
}

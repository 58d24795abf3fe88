/*
 * Collects what a caller supplies to submit one task: its domain, lock key, type and name, the
 * business order and its main order, the content, and a lifetime in milliseconds. Each field is
 * written through a setter that returns the same instance and is read through a plain getter.
 * Nothing here validates, defaults or converts a value.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

/**
 * Task as the caller submits it. The content is still an object; the manager serializes it and
 * turns the relative expiry into an absolute time. Setters return this for chaining.
 */
public class AsyncTaskReq implements Serializable {
    /**
     * Explicit, so deserialization does not depend on an id the compiler would compute from the
     * shape of the class.
     */
    private static final long serialVersionUID = -3125439412777020266L;

    /** 任务域编码 */
    private String taskDomainCode;
    /** 任务锁key */
    private String taskLockKey;
    /** 任务类型 */
    private String taskType;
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
    private Object taskContent;
    /** 任务有效时长（毫秒） */
    private long expireIn;
    public String getTaskDomainCode() {
        return taskDomainCode;
    }
    public String getTaskLockKey() {
        return taskLockKey;
    }
    public String getTaskType() {
        return taskType;
    }
    public String getTaskName() {
        return taskName;
    }
    /**
     * The order types are boxed and stay null when unset, unlike expireIn.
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
     * Returns the object exactly as it was given; no serialization happens in this class.
     */
    public Object getTaskContent() {
        return taskContent;
    }
    /**
     * Primitive, so a request that never called setExpireIn carries 0; a value of 60_000 means one
     * minute.
     */
    public long getExpireIn() {
        return expireIn;
    }
    /**
     * Returning this lets a request be built in one chain, e.g. new
     * AsyncTaskReq().setTaskType(type).setExpireIn(60_000).
     */
    public AsyncTaskReq setTaskDomainCode(final String taskDomainCode) {
        this.taskDomainCode = taskDomainCode;
        return this;
    }
    public AsyncTaskReq setTaskLockKey(final String taskLockKey) {
        this.taskLockKey = taskLockKey;
        return this;
    }
    public AsyncTaskReq setTaskType(final String taskType) {
        this.taskType = taskType;
        return this;
    }
    public AsyncTaskReq setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }
    public AsyncTaskReq setBizOrderType(final Integer bizOrderType) {
        this.bizOrderType = bizOrderType;
        return this;
    }
    public AsyncTaskReq setBizOrderId(final String bizOrderId) {
        this.bizOrderId = bizOrderId;
        return this;
    }
    public AsyncTaskReq setBizOrderNo(final String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
        return this;
    }
    public AsyncTaskReq setMainOrderType(final Integer mainOrderType) {
        this.mainOrderType = mainOrderType;
        return this;
    }
    public AsyncTaskReq setMainOrderId(final String mainOrderId) {
        this.mainOrderId = mainOrderId;
        return this;
    }
    public AsyncTaskReq setMainOrderNo(final String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
        return this;
    }
    /**
     * The field is a non-transient Object, so Java serialization of the whole request fails unless
     * the value passed here is serializable too.
     */
    public AsyncTaskReq setTaskContent(final Object taskContent) {
        this.taskContent = taskContent;
        return this;
    }
    /**
     * Stored as given; zero or negative values are not rejected.
     */
    public AsyncTaskReq setExpireIn(final long expireIn) {
        this.expireIn = expireIn;
        return this;
    }
    
}

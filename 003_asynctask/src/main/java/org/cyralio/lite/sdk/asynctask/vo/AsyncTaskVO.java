/*
 * Carries one stored task as it is read back: its id, type, domain and lock key, the business
 * order and its main order, the content as a String, the status, an absolute expiry time, the
 * heartbeat, the version, the owning server, and who created it and when. Instances are built
 * through setters that return this and read through getters, with no logic in between. Where
 * AsyncTaskReq holds the content as an Object and a relative lifetime, this class holds a string
 * and a fixed expiry point.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One stored task. Heartbeat and version are Long, so a row without them reads as null. Setters
 * return this for chaining.
 */
public class AsyncTaskVO implements Serializable {
    /**
     * Explicit so the serialization id stays fixed across recompiles.
     */
    private static final long serialVersionUID = -3932426189138190279L;

    /** 任务id */
    private String asyncTaskId;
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
    /** 任务状态 */
    private Integer taskStatus;
    /** 任务过期时间 */
    private long taskExpireTime;
    /** 任务心跳时间 */
    private Long taskHeartbeat;
    /** 任务版本 */
    private Long taskVersion;
    /** 任务所在的服务器 */
    private String taskServer;
    /** 创建人 */
    private String createUser;
    /** 创建人名称 */
    private String createUserName;
    /** 创建时间 */
    private LocalDateTime createTime;
    /**
     * The id property is called asyncTaskId here, while AsyncTaskResult and AsyncTaskResetReq call
     * theirs taskId.
     */
    public String getAsyncTaskId() {
        return asyncTaskId;
    }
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
     * The content is kept as text; turning it back into an object is left to whoever reads it.
     */
    public String getTaskContent() {
        return taskContent;
    }
    public Integer getTaskStatus() {
        return taskStatus;
    }
    /**
     * Primitive long, so a task without an expiry reads as 0, unlike the heartbeat and the
     * version.
     */
    public long getTaskExpireTime() {
        return taskExpireTime;
    }
    /**
     * May be null; assigning it to a long unboxes it and throws NullPointerException when no
     * heartbeat is stored.
     */
    public Long getTaskHeartbeat() {
        return taskHeartbeat;
    }
    /**
     * Same null rule as the heartbeat: check it before unboxing, for example before comparing it
     * with a reset's currentVersion.
     */
    public Long getTaskVersion() {
        return taskVersion;
    }
    public String getTaskServer() {
        return taskServer;
    }
    public String getCreateUser() {
        return createUser;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    /**
     * A LocalDateTime with no zone, while the expiry is a bare long, so the two cannot be compared
     * directly.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }
    /**
     * Each setter writes one field and returns this, so a whole row can be copied in a single
     * chain.
     */
    public AsyncTaskVO setAsyncTaskId(final String asyncTaskId) {
        this.asyncTaskId = asyncTaskId;
        return this;
    }
    public AsyncTaskVO setTaskType(final String taskType) {
        this.taskType = taskType;
        return this;
    }
    public AsyncTaskVO setTaskDomainCode(final String taskDomainCode) {
        this.taskDomainCode = taskDomainCode;
        return this;
    }
    public AsyncTaskVO setTaskLockKey(final String taskLockKey) {
        this.taskLockKey = taskLockKey;
        return this;
    }
    public AsyncTaskVO setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }
    public AsyncTaskVO setBizOrderType(final Integer bizOrderType) {
        this.bizOrderType = bizOrderType;
        return this;
    }
    public AsyncTaskVO setBizOrderId(final String bizOrderId) {
        this.bizOrderId = bizOrderId;
        return this;
    }
    public AsyncTaskVO setBizOrderNo(final String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
        return this;
    }
    public AsyncTaskVO setMainOrderType(final Integer mainOrderType) {
        this.mainOrderType = mainOrderType;
        return this;
    }
    public AsyncTaskVO setMainOrderId(final String mainOrderId) {
        this.mainOrderId = mainOrderId;
        return this;
    }
    public AsyncTaskVO setMainOrderNo(final String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
        return this;
    }
    public AsyncTaskVO setTaskContent(final String taskContent) {
        this.taskContent = taskContent;
        return this;
    }
    public AsyncTaskVO setTaskStatus(final Integer taskStatus) {
        this.taskStatus = taskStatus;
        return this;
    }
    /**
     * Stored unchanged; no unit or epoch is checked here.
     */
    public AsyncTaskVO setTaskExpireTime(final long taskExpireTime) {
        this.taskExpireTime = taskExpireTime;
        return this;
    }
    /**
     * Accepts null, and getTaskHeartbeat then returns null.
     */
    public AsyncTaskVO setTaskHeartbeat(final Long taskHeartbeat) {
        this.taskHeartbeat = taskHeartbeat;
        return this;
    }
    /**
     * Accepts null as well; passing a primitive long autoboxes it.
     */
    public AsyncTaskVO setTaskVersion(final Long taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }
    public AsyncTaskVO setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
    public AsyncTaskVO setCreateUser(final String createUser) {
        this.createUser = createUser;
        return this;
    }
    public AsyncTaskVO setCreateUserName(final String createUserName) {
        this.createUserName = createUserName;
        return this;
    }
    /**
     * Stored as given; no zone is attached or converted.
     */
    public AsyncTaskVO setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
        return this;
    }
    
}

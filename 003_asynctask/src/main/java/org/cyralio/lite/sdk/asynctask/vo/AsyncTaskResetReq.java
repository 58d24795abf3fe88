/*
 * Holds the inputs for resetting one task: which task and which server, a new heartbeat, the
 * current and next version for the version check, and who performs the change. The three numeric
 * fields are primitive longs, so any that are left unset read as 0 rather than null.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

/**
 * Request that puts a task back to waiting, applied only while the stored version equals
 * currentVersion. Setters return this for chaining.
 */
public class AsyncTaskResetReq implements Serializable {
    /**
     * Explicit so the serialization id does not shift when the class is recompiled.
     */
    private static final long serialVersionUID = -1926245660628247928L;

    /** 任务id */
    private String taskId;
    /** 任务所在的服务器 */
    private String taskServer;
    /** 心跳时间 */
    private long heartbeat;
    /** 新版本 */
    private long nextVersion;
    /** 当前版本 */
    private long currentVersion;
    /** 更新人 */
    private String updateUser;
    /** 更新人名称 */
    private String updateUserName;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskServer() {
        return taskServer;
    }
    public long getHeartbeat() {
        return heartbeat;
    }
    /**
     * Neither version is derived from the other here; the caller sets both, e.g. currentVersion 5
     * as read from the task, and whatever nextVersion it chooses.
     */
    public long getNextVersion() {
        return nextVersion;
    }
    public long getCurrentVersion() {
        return currentVersion;
    }
    public String getUpdateUser() {
        return updateUser;
    }
    public String getUpdateUserName() {
        return updateUserName;
    }
    public AsyncTaskResetReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncTaskResetReq setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
    /**
     * No unit or range is enforced; the value is stored exactly as passed.
     */
    public AsyncTaskResetReq setHeartbeat(final long heartbeat) {
        this.heartbeat = heartbeat;
        return this;
    }
    public AsyncTaskResetReq setNextVersion(final long nextVersion) {
        this.nextVersion = nextVersion;
        return this;
    }
    public AsyncTaskResetReq setCurrentVersion(final long currentVersion) {
        this.currentVersion = currentVersion;
        return this;
    }
    public AsyncTaskResetReq setUpdateUser(final String updateUser) {
        this.updateUser = updateUser;
        return this;
    }
    public AsyncTaskResetReq setUpdateUserName(final String updateUserName) {
        this.updateUserName = updateUserName;
        return this;
    }
    
}

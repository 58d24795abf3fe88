package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One stored job, with the content of its task for the job to deserialize. Setters return this
 * for chaining.
 */
public class AsyncTaskJobVO implements Serializable {
    private static final long serialVersionUID = 1279939632070881329L;

    /** 任务id */
    private String taskId;
    /** 任务流程id */
    private String taskJobId;
    /** 任务每次处理所在的服务器 */
    private String taskServer;
    /** 任务流程开始时间 */
    private LocalDateTime jobStartTime;
    /** 任务内容 */
    private String taskContent;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskJobId() {
        return taskJobId;
    }
    public String getTaskServer() {
        return taskServer;
    }
    public LocalDateTime getJobStartTime() {
        return jobStartTime;
    }
    public String getTaskContent() {
        return taskContent;
    }
    public AsyncTaskJobVO setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncTaskJobVO setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }
    public AsyncTaskJobVO setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
    public AsyncTaskJobVO setJobStartTime(final LocalDateTime jobStartTime) {
        this.jobStartTime = jobStartTime;
        return this;
    }
    public AsyncTaskJobVO setTaskContent(final String taskContent) {
        this.taskContent = taskContent;
        return this;
    }
    
}

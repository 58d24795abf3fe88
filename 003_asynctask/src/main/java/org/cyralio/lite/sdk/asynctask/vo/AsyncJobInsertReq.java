/*
 * Request object that records the start of one job run: it holds the task and job ids, whether the
 * task runs as a single job, and where the run happens, given by server, application, thread name
 * and thread id. Every setter returns this for chaining, and nothing is validated, so any field
 * may be left null.
 */
package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class AsyncJobInsertReq implements Serializable {
    private static final long serialVersionUID = -1560555559537691724L;

    /** 任务id */
    private String taskId;
    /** 任务流程id */
    private String taskJobId;
    /** 是否单一流程 */
    private Integer singleJobFlag;
    /** 任务每次处理所在的服务器 */
    private String taskServer;
    /** 任务流程开始时间 */
    private LocalDateTime jobStartTime;
    /** 任务处理所在的应用名 */
    private String jobApplication;
    /** 任务每次处理所在的服务器 */
    private String jobServer;
    /** 任务每次处理所在的线程名称 */
    private String jobThreadName;
    /** 任务每次处理所在的线程id */
    private String jobTid;
    public String getTaskId() {
        return taskId;
    }
    public String getTaskJobId() {
        return taskJobId;
    }
    /**
     * singleJobFlag is an Integer rather than a boolean, so it can be null, and callers decide
     * which numbers they use for yes and no.
     */
    public Integer getSingleJobFlag() {
        return singleJobFlag;
    }
    public String getTaskServer() {
        return taskServer;
    }
    /**
     * LocalDateTime carries no time zone, so the start time must be read in the same zone in which
     * it was written.
     */
    public LocalDateTime getJobStartTime() {
        return jobStartTime;
    }
    public String getJobApplication() {
        return jobApplication;
    }
    public String getJobServer() {
        return jobServer;
    }
    public String getJobThreadName() {
        return jobThreadName;
    }
    /**
     * The thread id is stored as a String, so a numeric thread id has to be converted before it is
     * set.
     */
    public String getJobTid() {
        return jobTid;
    }
    /**
     * Every setter stores its argument as given and returns this, so the calls can be chained.
     */
    public AsyncJobInsertReq setTaskId(final String taskId) {
        this.taskId = taskId;
        return this;
    }
    public AsyncJobInsertReq setTaskJobId(final String taskJobId) {
        this.taskJobId = taskJobId;
        return this;
    }
    public AsyncJobInsertReq setSingleJobFlag(final Integer singleJobFlag) {
        this.singleJobFlag = singleJobFlag;
        return this;
    }
    public AsyncJobInsertReq setTaskServer(final String taskServer) {
        this.taskServer = taskServer;
        return this;
    }
    public AsyncJobInsertReq setJobStartTime(final LocalDateTime jobStartTime) {
        this.jobStartTime = jobStartTime;
        return this;
    }
    public AsyncJobInsertReq setJobApplication(final String jobApplication) {
        this.jobApplication = jobApplication;
        return this;
    }
    public AsyncJobInsertReq setJobServer(final String jobServer) {
        this.jobServer = jobServer;
        return this;
    }
    public AsyncJobInsertReq setJobThreadName(final String jobThreadName) {
        this.jobThreadName = jobThreadName;
        return this;
    }
    public AsyncJobInsertReq setJobTid(final String jobTid) {
        this.jobTid = jobTid;
        return this;
    }
    
}

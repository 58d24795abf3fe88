/*
 * Maps one row of async_task_job onto a MyBatis-Plus entity, with Lombok generating a getter and
 * setter for every field.
 */
package org.cyralio.lite.sdk.asynctask.domain.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 异步任务流程表 async_task_job: one row per execution of a task, with its progress and result.
 */
@Getter
@Setter
@TableName("async_task_job")
public class AsyncTaskJobEntity {

    /**
     * Primary key that BaseMapper's by-id methods match on.
     */
    @TableId
    private String taskJobId;
    private String taskId;
    private Integer singleJobFlag;
    private String taskServer;
    private LocalDateTime jobStartTime;
    private String jobApplication;
    private String jobServer;
    private String jobThreadName;
    private String jobTid;
    /**
     * The counters are boxed Integers, so a column that was never written reads as null rather
     * than zero.
     */
    private Integer totalProcess;
    private Integer currentProcess;
    private Integer successCount;
    private Integer failureCount;
    private String processRemark;
    private Integer handleStatus;
    private String handleRemark;
    private String handleResult;
    private LocalDateTime endTime;
}

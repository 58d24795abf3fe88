/*
 * Holds one row of the async_task table through Lombok getters and setters. The lambda query and
 * update wrappers in AsyncTaskDomainImpl name its columns through these getters. The time fields
 * typed Long are compared against System.currentTimeMillis values.
 */
package org.cyralio.lite.sdk.asynctask.domain.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 异步任务表 async_task (lite-asynctask/schema-mariadb.sql). Status codes are those of
 * HandleStatusEnum; times in milliseconds are Long.
 */
@Getter
@Setter
@TableName("async_task")
public class AsyncTaskEntity {

    /**
     * The primary key, used by selectById and deleteById. insertTask fills it with
     * IdWorker.getIdStr().
     */
    @TableId
    private String asyncTaskId;
    private String taskType;
    private String taskDomainCode;
    /**
     * Compared against the business code in existValidTask to detect an existing live task for the
     * same key.
     */
    private String taskLockKey;
    private String taskName;
    private Integer bizOrderType;
    private String bizOrderId;
    private String bizOrderNo;
    private Integer mainOrderType;
    private String mainOrderId;
    private String mainOrderNo;
    private String taskContent;
    private Integer taskStatus;
    /**
     * existValidTask and queryNoHeartbeatTasks treat the task as live only while this is strictly
     * greater than the current time.
     */
    private Long taskExpireTime;
    private Long taskHeartbeat;
    /**
     * Starts at 0 in insertTask. It changes only through reset and updateHeartbeat, each of which
     * writes the next version the caller supplies.
     */
    private Long taskVersion;
    private String taskServer;
    /** 最近一次的任务流程id */
    private String taskJobId;
    private String handleRemark;
    private String handleResult;
    private LocalDateTime endTime;
    private String createUser;
    private String createUserName;
    private LocalDateTime createTime;
    private String updateUser;
    private String updateUserName;
    private LocalDateTime updateTime;
}

/*
 * Maps one row of async_task_job_item onto a MyBatis-Plus entity, with Lombok generating each
 * accessor.
 */
package org.cyralio.lite.sdk.asynctask.domain.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 异步任务流程条目表 async_task_job_item: one row per item of a batch job.
 */
@Getter
@Setter
@TableName("async_task_job_item")
public class AsyncTaskJobItemEntity {

    /**
     * Primary key that BaseMapper's by-id methods match on.
     */
    @TableId
    private String taskJobItemId;
    private String taskId;
    private String taskJobId;
    /**
     * Boxed like the other numbers, so an item stored without an index reads as null.
     */
    private Integer jobItemIdx;
    private String jobItemName;
    private Integer referenceType;
    private String referenceId;
    private String referenceNo;
    private LocalDateTime jobItemStartTime;
    private Integer handleStatus;
    private String handleRemark;
    private String handleResult;
    private LocalDateTime endTime;
}

package org.cyralio.lite.sdk.asynctask;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务
 *
 */
public interface AsyncTask {

    /**
     * 获取异步任务ID
     */
    String getTaskId();

    /**
     * 启动异步任务
     */
    boolean start();

    /**
     * 重试异步任务
     */
    boolean retry();

    /**
     * 取消异步任务
     */
    boolean cancel();

    /**
     * 获取异步任务状态
     */
    HandleStatusEnum getStatus();

    /**
     * 获取异步任务结果
     */
    AsyncTaskResult getResult();
}

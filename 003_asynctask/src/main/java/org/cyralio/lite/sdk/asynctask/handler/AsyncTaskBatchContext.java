package org.cyralio.lite.sdk.asynctask.handler;

import java.time.LocalDateTime;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步批量任务上下文对象
 */
public interface AsyncTaskBatchContext<T, D> extends AsyncTaskContext<T> {

    /**
     * 获取任务JobItemId
     *
     * @return 任务JobItemId
     */
    String getTaskJobItemId();

    /**
     * 获取任务JobItem开始时间
     *
     * @return 任务JobItem开始时间
     */
    LocalDateTime getJobItemStartTime();

    /**
     * 获取任务JobItem总数量
     *
     * @return 任务JobItem总数量
     */
    int getTotalItemCount();

    /**
     * 获取任务JobItem索引
     *
     * @return 任务JobItem索引
     */
    int getJobItemIdx();

    /**
     * 获取任务JobItem数据
     *
     * @return 任务JobItem数据
     */
    AsyncTaskJobItemData<D> getJobItemData();

}

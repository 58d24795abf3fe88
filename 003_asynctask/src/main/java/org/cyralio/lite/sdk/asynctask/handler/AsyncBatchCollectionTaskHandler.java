package org.cyralio.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步批量任务+集合处理模型Handler
 *
 * @param <T> 任务内容类型
 * @param <D> 数据项类型
 */
public interface AsyncBatchCollectionTaskHandler<T, D> extends AsyncTaskCollection<T, D>, AsyncBatchTaskHandler<T, D> {

    /**
     * 获取条目集合
     *
     * @param asyncTaskContext 异步集合任务上下文
     * @return 条目集合
     */
    @Override
    Collection<AsyncTaskJobItemData<D>> getItems(AsyncTaskContext<T> asyncTaskContext, T taskContent);

    /**
     * 处理单条数据
     *
     * @param asyncTaskBatchContext 异步批量任务上下文对象
     * @param itemContent           处理项内容
     * @throws Throwable 异常Throwable
     */
    @Override
    void handle(AsyncTaskBatchContext<T, D> asyncTaskBatchContext, D itemContent) throws Throwable;

}

package org.cyralio.lite.sdk.asynctask.handler;

/**
 * 异步批量任务Handler
 *
 * @param <T> 任务内容类型
 * @param <D> 数据项类型
 */
public interface AsyncBatchTaskHandler<T, D> extends AsyncTaskHandler {

    /**
     * 处理单条数据
     *
     * @param asyncTaskBatchContext 异步批量任务上下文对象
     * @param itemContent           数据项内容
     * @throws Throwable 异常Throwable
     */
    void handle(AsyncTaskBatchContext<T, D> asyncTaskBatchContext, D itemContent) throws Throwable;

}

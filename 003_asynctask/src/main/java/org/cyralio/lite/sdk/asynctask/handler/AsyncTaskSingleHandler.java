package org.cyralio.lite.sdk.asynctask.handler;

/**
 * 异步任务Single Handler接口
 *
 * @param <T> 任务内容类型
 */
public interface AsyncTaskSingleHandler<T> extends AsyncTaskHandler {

    /**
     * 处理元数据
     *
     * @param asyncTaskContext 异步单任务上下文对象
     * @param taskContent      任务内容
     * @throws Throwable 异常Throwable
     */
    void handle(AsyncTaskSingleContext<T> asyncTaskContext, T taskContent) throws Throwable;

}

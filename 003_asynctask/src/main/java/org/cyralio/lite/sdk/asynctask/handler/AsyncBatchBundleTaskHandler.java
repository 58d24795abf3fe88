package org.cyralio.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步批量任务+批量处理模型Handler
 *
 * @param <T> 任务内容类型
 * @param <D> 数据项类型
 */
public interface AsyncBatchBundleTaskHandler<T, D> extends AsyncTaskBundle<T, D>, AsyncBatchTaskHandler<T, D> {

    /**
     * 分页大小（默认每页1000条）
     *
     * @return 每页条数
     */
    @Override
    default int getPageSize() {
        // Uses the bundle default of 1000 items per page; override this method to change the page
        // size.
        return AsyncTaskBundle.super.getPageSize();
    }

    /**
     * 获取总的条目数量
     *
     * @param asyncTaskContext 异步任务上下文
     * @return 总的条目数量
     */
    @Override
    Long getTotalItemCount(AsyncTaskContext<T> asyncTaskContext, T taskContent);

    /**
     * 分页获取条目
     *
     * @param asyncTaskContext 异步集合任务上下文
     * @return 条目集合
     */
    @Override
    Collection<AsyncTaskJobItemData<D>> queryItems(AsyncTaskContext<T> asyncTaskContext, T taskContent, int pageNo, int pageSize);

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

package org.cyralio.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步任务单包接口
 *
 * @param <T> 任务内容类型
 * @param <D> 数据项类型
 */
public interface AsyncTaskBundle<T, D> {

    /**
     * 分页大小（默认每页1000条）
     *
     * @return 每页条数
     */
    default int getPageSize() {
        // Default page size, so 2500 items need three pages of 1000.
        return 1000;
    }

    /**
     * 获取总的条目数量
     *
     * @param asyncTaskContext 异步任务上下文
     * @return 总的条目数量
     */
    Long getTotalItemCount(AsyncTaskContext<T> asyncTaskContext, T taskContent);

    /**
     * 分页获取条目
     *
     * @param asyncTaskContext 异步集合任务上下文
     * @return 条目集合
     */
    Collection<AsyncTaskJobItemData<D>> queryItems(AsyncTaskContext<T> asyncTaskContext, T taskContent, int pageNo, int pageSize);

}

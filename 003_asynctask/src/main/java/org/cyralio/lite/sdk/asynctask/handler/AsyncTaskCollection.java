package org.cyralio.lite.sdk.asynctask.handler;

import java.util.Collection;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 异步任务单集合接口
 *
 * @param <T> 任务内容类型
 * @param <D> 数据项类型
 */
public interface AsyncTaskCollection<T, D> {
    /**
     * 获取条目集合
     *
     * @param asyncTaskContext 异步集合任务上下文
     * @return 条目集合
     */
    Collection<AsyncTaskJobItemData<D>> getItems(AsyncTaskContext<T> asyncTaskContext, T taskContent);

}

package org.cyralio.lite.sdk.asynctask.handler;

/**
 * 异步单任务上下文对象
 */
public interface AsyncTaskSingleContext<T> extends AsyncTaskContext<T> {

    /**
     * 设置处理总数量
     *
     * @param totalProcess 处理总数量
     */
    void setTotalProcess(int totalProcess);

    /**
     * 更新任务处理进度（单次处理）
     *
     * @param handleRemark 处理备注
     */
    void updateProcess(String handleRemark);

    /**
     * 更新任务处理进度（单次处理）
     */
    default void updateProcess(int currentProcess) {
        // Convenience form that supplies an empty remark, never null.
        updateProcess(currentProcess, "");
    }

    /**
     * 更新任务处理进度（单次处理）
     *
     * @param currentProcess 当前处理数量
     * @param handleRemark   处理备注
     */
    void updateProcess(int currentProcess, String handleRemark);

    /**
     * 更新任务处理进度（多次处理）
     */
    default void updateProcess(int currentProcess, int successCount, int failureCount) {
        // Convenience form for success and failure counts that supplies an empty remark, never
        // null.
        updateProcess(currentProcess, successCount, failureCount, "");
    }

    /**
     * 更新任务处理进度（多次处理）
     *
     * @param currentProcess 当前处理数量
     * @param successCount   成功数量
     * @param failureCount   失败数量
     * @param handleRemark   处理备注
     */
    void updateProcess(int currentProcess, int successCount, int failureCount, String handleRemark);
}

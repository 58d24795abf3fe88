/*
 * Callbacks for a task's start, progress and completion.
 */
package org.cyralio.lite.sdk.asynctask.handler;

import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务监听器
 */
public interface AsyncTaskListener {

    /**
     * Every callback is a default no-op, so a listener overrides only the events it needs.
     */
    default void onStart(AsyncTaskContext<?> asyncTaskContext) {
    }

    default void onProcess(AsyncTaskContext<?> asyncTaskContext, int totalProcess, int currentProcess,
                           int successCount, int failureCount) {
    }

    default void onCompleted(AsyncTaskContext<?> asyncTaskContext, HandleStatusEnum handleStatus) {
    }
}

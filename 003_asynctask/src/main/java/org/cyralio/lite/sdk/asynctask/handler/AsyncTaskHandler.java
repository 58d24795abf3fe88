/*
 * Marker type for every async task handler; it also reads a handler class's domain code from its
 * AsyncTaskReference annotation.
 */
package org.cyralio.lite.sdk.asynctask.handler;

import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;

/**
 * 异步任务Handler接口
 */
public interface AsyncTaskHandler {

    /**
     * 获取异步任务的业务代码
     *
     * @param asyncTaskHandlerClass 异步任务处理器class
     * @return 业务代码
     */
    static String getTaskDomainCode(Class<?> asyncTaskHandlerClass) {
        AsyncTaskReference asyncTaskReference = asyncTaskHandlerClass.getAnnotation(AsyncTaskReference.class);
        if (asyncTaskReference == null) {
            return null;
        } else {
            String[] bizCodes = asyncTaskReference.domain();
            // Only the first domain code counts: domain = {"A", "B"} gives "A". A missing
            // annotation or an empty array gives null.
            return bizCodes == null || bizCodes.length == 0 ? null : bizCodes[0];
        }
    }
}

/*
 * Once a day at 05:30, after a random stagger, asks AsyncTaskManager to clear tasks older than 30
 * days.
 */
package org.cyralio.lite.sdk.asynctask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.cyralio.lite.util.AsyncUtil;

/**
 * 异步任务清理任务
 *
 */
class AsyncTaskClearJob {
    private static final long EXPIRE_DAYS = 30L;

    @Autowired
    private AsyncTaskManager asyncTaskManager;

    /**
     * 每天05:30执行
     */
    @Scheduled(cron = "0 30 5 * * ?")
    public void clearExpireTask() {
        // 随机等待一段时间，以便各服务之间错开执行时间
        AsyncUtil.randomStagger();
        // 清理任务
        long expireTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * EXPIRE_DAYS;
        // The long EXPIRE_DAYS makes the product a long: 86,400,000 ms × 30 = 2,592,000,000, which
        // is past the int range.
        asyncTaskManager.clearExpireTasks(expireTime);
    }
}

/*
 * Runs a task as many item jobs. The handler is either a bundle, read page by page, or a
 * collection, read in one call; with any other handler no items run. doExecute pulls items through
 * hasNextJobItem and nextJobItem, numbering each one, and runs them inline or on the handler's
 * batch pool. Each finished item calls onJobItemCompleted, which atomically increments the current
 * count and the success or failure count and pushes progress. complete is overridden to wait up to
 * two hours for completed items to reach the issued item count before the base completion runs,
 * using a compare-and-set on state so this happens once.
 */
package org.cyralio.lite.sdk.asynctask;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskBundle;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskCollection;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;
import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * 批量异步任务
 *
 */
@SuppressWarnings("unchecked")
class AsyncTaskBatchJob<T, D> extends AbstractAsyncTaskJob<T> {
    /**
     * Field updaters give atomic increments on the inherited volatile counters while the fields
     * themselves stay plain ints.
     */
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> CURRENT_PROCESS_UPDATER
            = AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "currentProcessValue");
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> SUCCESS_COUNT_UPDATER
            = AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "successCountValue");
    private static final AtomicIntegerFieldUpdater<AbstractAsyncTaskJob> FAILURE_COUNT_UPDATER
            = AtomicIntegerFieldUpdater.newUpdater(AbstractAsyncTaskJob.class, "failureCountValue");
    private static final AtomicIntegerFieldUpdater<AsyncTaskBatchJob> JOB_ITEM_COUNT_UPDATER
            = AtomicIntegerFieldUpdater.newUpdater(AsyncTaskBatchJob.class, "jobItemCount");
    private static final AtomicIntegerFieldUpdater<AsyncTaskBatchJob> STATE_UPDATER
            = AtomicIntegerFieldUpdater.newUpdater(AsyncTaskBatchJob.class, "state");
    /**
     * INIT until complete is first called, WAIT_COMPLETE while complete waits for items, COMPLETED
     * once the wait ends.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_WAIT_COMPLETE = 1;
    private static final int STATE_COMPLETED = 2;

    protected final int pageSize;
    /**
     * 分页查询时，当前页码
     */
    private int pageNumber;
    /**
     * 子任务迭代器
     */
    private Iterator<AsyncTaskJobItemData<D>> jobItemIterator = null;
    /**
     * 数据量，大于0时启用
     */
    protected int totalItemCount = 0;
    /**
     * 查询到的子任务数量
     */
    protected int queryItemCount = 0;
    /**
     * 任务子项数量
     */
    protected volatile int jobItemCount = 0;
    /**
     * 是否存在下一页
     */
    protected boolean nextPage;

    protected volatile int state = STATE_INIT;

    public AsyncTaskBatchJob(AsyncTaskInstance taskInstance) {
        super(taskInstance, false);
        AsyncTaskHandler handler = taskInstance.getHandlerHolder().getHandler();
        if (handler instanceof AsyncTaskBundle) {
            // 通过page读取数据
            this.pageSize = ((AsyncTaskBundle<T, D>) handler).getPageSize();
            this.pageNumber = 1;
            this.nextPage = true;
        } else if (handler instanceof AsyncTaskCollection) {
            // 通过一次性读取数据
            this.pageSize = -1;
            this.pageNumber = -1;
            this.nextPage = true;
        } else {
            // Handlers of any other type leave nextPage false, so hasNextJobItem returns false at
            // once and the job completes with no items.
            this.pageSize = -1;
            this.pageNumber = -1;
            this.nextPage = false;
        }
    }

    /**
     * 具体任务执行
     */
    @Override
    protected void doExecute() {
        Executor executor = taskInstance.getHandlerHolder().getBatchThreadPool();
        while (this.hasNextJobItem()) {
            AsyncTaskJobItem<T, D> item = this.nextJobItem();
            // nextJobItem returns null only when no item is left, so skipping simply lets the loop
            // condition end it.
            if (item == null) {
                continue;
            }
            // 执行子任务
            if (executor == null) {
                this.executeItem(item);
            } else {
                // On a pool, items may still be running when doExecute returns; the wait in
                // complete covers them.
                executor.execute(item);
            }
        }
    }

    /**
     * 判断是否有下一个任务子项
     */
    public boolean hasNextJobItem() {
        boolean hasNext = (jobItemIterator != null && jobItemIterator.hasNext());
        // A new page is loaded only when the current iterator is used up and more data is
        // expected. hasNext is checked again only once, so an empty page ends iteration.
        if (!hasNext && nextPage) {
            AsyncTaskHandler handler = taskInstance.getHandlerHolder().getHandler();
            if (handler instanceof AsyncTaskCollection) {
                loadItemCollection((AsyncTaskCollection<T, D>) handler);
            }
            else if (handler instanceof AsyncTaskBundle) {
                loadItemBundle((AsyncTaskBundle<T, D>) handler);
            }
            hasNext = (jobItemIterator != null && jobItemIterator.hasNext());
        }
        return hasNext;
    }

    /**
     * 获取下一个任务子项
     */
    public AsyncTaskJobItem<T, D> nextJobItem() {
        boolean next = this.hasNextJobItem();
        if (next) {
            AsyncTaskJobItemData<D> item = jobItemIterator.next();
            // Item IDs start at 0, and jobItemCount ends as the number of items issued, which is
            // the target the completion wait compares against.
            int itemId = JOB_ITEM_COUNT_UPDATER.getAndIncrement(this);
            return new AsyncTaskJobItem<>(this, itemId, item);
        }
        return null;
    }

    /**
     * 加载数据
     */
    private void loadItemCollection(AsyncTaskCollection<T, D> collection) {
        Collection<AsyncTaskJobItemData<D>> jobItems = collection.getItems(this, taskContent);
        int size = jobItems == null ? 0 : jobItems.size();
        // A null collection counts as empty, and the progress total is its size, e.g. 250 items
        // gives a total of 250.
        jobItemIterator = jobItems == null ? Collections.emptyIterator() : jobItems.iterator();
        totalItemCount = size;
        queryItemCount = size;
        nextPage = false;
        this.setTotalProcess(size);
    }

    /**
     * 加载数据
     */
    private void loadItemBundle(AsyncTaskBundle<T, D> bundle) {
        // The total is asked for only before the first page; null becomes -1, meaning unknown.
        if (jobItemIterator == null) {
            Long totalCount = bundle.getTotalItemCount(this, taskContent);
            totalItemCount = totalCount == null ? -1 : totalCount.intValue();
            if(totalItemCount > 0) {
                this.setTotalProcess(totalItemCount);
            }
        }
        Collection<AsyncTaskJobItemData<D>> jobItems = bundle.queryItems(this, taskContent, pageNumber, pageSize);
        int size = jobItems == null ? 0 : jobItems.size();

        jobItemIterator = jobItems == null ? Collections.emptyIterator() : jobItems.iterator();
        queryItemCount += size;
        // Example: total 250, page size 100. After pages 1 and 2 the queried count is 200, which
        // is below 250, so paging continues. Page 3 returns 50, which is below 100, so it stops.
        // With an unknown total, paging stops at the first page shorter than pageSize.
        nextPage = size >= pageSize && (totalItemCount < 1 || queryItemCount < totalItemCount);
        pageNumber++;
        // With an unknown total, the progress total grows as pages are read, e.g. 100, then 200.
        if (totalItemCount < 1) {
            this.setTotalProcess(queryItemCount);
        }
    }

    public void onJobItemCompleted(AsyncTaskJobItem<T, D> jobItem, HandleStatusEnum status, String handleRemark) {
        // 作业处理完成
        int current = CURRENT_PROCESS_UPDATER.incrementAndGet(this);
        AsyncJobProcessReq process = new AsyncJobProcessReq()
                .setTaskId(jobItem.getTaskId())
                .setTaskJobId(jobItem.getTaskJobId())
                .setCurrentProcess(current)
                .setProcessRemark(handleRemark);
        // Any status other than OK counts as a failure.
        if (status == HandleStatusEnum.OK) {
            int count = SUCCESS_COUNT_UPDATER.incrementAndGet(this);
            process.setSuccessCount(count);
        } else {
            int count = FAILURE_COUNT_UPDATER.incrementAndGet(this);
            process.setFailureCount(count);
        }
        this.updateProgress(process);
        // Wakes the waiting complete early once every issued item is done. Items that finish
        // before WAIT_COMPLETE are caught by the wait loop's own check.
        if (state == STATE_WAIT_COMPLETE && (current >= jobItemCount)) {
            this.allCompleted();

        }
    }

    public int getTotalItemCount() {
        // Falls back to the number of items queried when no positive total was reported.
        return totalItemCount > 0 ? totalItemCount : queryItemCount;
    }

    protected void executeItem(AsyncTaskJobItem<T, D> itemInstance) {
        itemInstance.run();
    }

    @Override
    protected void complete(Throwable error) {
        // The compare-and-set lets only the first call proceed; later calls return without
        // completing again.
        if (state == STATE_INIT && STATE_UPDATER.compareAndSet(this, STATE_INIT, STATE_WAIT_COMPLETE)) {
            // 一直等待子任务线程执行完成，等待时间最长2小时
            this.waitForAllCompleted();
            STATE_UPDATER.set(this, STATE_COMPLETED);
            super.complete(error);
        }
    }

    private void allCompleted() {
        synchronized (this) {
            notify();
        }
    }

    private void waitForAllCompleted() {
        // Two hours in milliseconds: 60 * 1000 * 60 * 2 = 7,200,000.
        long expireTime = System.currentTimeMillis() + 60 * 1000 * 60 * 2L;
        // 等待所有子任务都执行完成
        while (currentProcessValue < jobItemCount && System.currentTimeMillis() < expireTime) {
            synchronized (this) {
                try {
                    // Waking every second to recheck means a missed notify delays completion by
                    // about a second at most; an interrupt ends the wait early.
                    this.wait(1000);
                } catch (InterruptedException interruptedException) {
                    break;
                }
            }
        }
    }

}

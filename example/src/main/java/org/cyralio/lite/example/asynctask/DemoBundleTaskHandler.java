package org.cyralio.lite.example.asynctask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncBatchBundleTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 批量任务(分页取条目): the content is a count; items 1..count are read two per page, as a
 * handler over a large table would read them page by page. Like paging helpers in their
 * "reasonable" mode, a page number past the end answers the last page, so the job has to stop
 * asking once the total is reached.
 */
@AsyncTaskReference(domain = DemoBundleTaskHandler.DOMAIN)
public class DemoBundleTaskHandler implements AsyncBatchBundleTaskHandler<Integer, Integer> {

    public static final String DOMAIN = "DEMO_BUNDLE";

    @Override
    public int getPageSize() {
        return 2;
    }

    @Override
    public Long getTotalItemCount(AsyncTaskContext<Integer> asyncTaskContext, Integer count) {
        return count.longValue();
    }

    @Override
    public Collection<AsyncTaskJobItemData<Integer>> queryItems(AsyncTaskContext<Integer> asyncTaskContext, Integer count, int pageNo, int pageSize) {
        int page = Math.min(pageNo, Math.max(1, (count + pageSize - 1) / pageSize));
        List<AsyncTaskJobItemData<Integer>> items = new ArrayList<>();
        for (int i = (page - 1) * pageSize + 1; i <= Math.min(page * pageSize, count); i++) {
            items.add(AsyncTaskJobItemData.of(i).setJobItemName("item " + i));
        }
        return items;
    }

    @Override
    public void handle(AsyncTaskBatchContext<Integer, Integer> asyncTaskBatchContext, Integer item) {
        asyncTaskBatchContext.setHandleResult(item * item);
    }
}

/*
 * Runs a list of names as a batch task. getItems turns each name into one job item, named and
 * referenced by the name itself. handle is then called per item and sets "hello <name>" as that
 * item's result.
 */
package org.cyralio.lite.example.asynctask;

import java.util.Collection;
import java.util.List;

import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncBatchCollectionTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * 批量任务(一次取出全部条目): one item per name of the content; a blank name fails its item only.
 */
@AsyncTaskReference(domain = DemoCollectionTaskHandler.DOMAIN)
public class DemoCollectionTaskHandler implements AsyncBatchCollectionTaskHandler<List<String>, String> {

    public static final String DOMAIN = "DEMO_COLLECTION";

    @Override
    public Collection<AsyncTaskJobItemData<String>> getItems(AsyncTaskContext<List<String>> asyncTaskContext, List<String> names) {
        // Duplicate names give separate items that share the same name and reference number.
        return CollUtil.toList(names, name -> AsyncTaskJobItemData.of(name).setJobItemName(name).setReferenceNo(name));
    }

    @Override
    public void handle(AsyncTaskBatchContext<List<String>, String> asyncTaskBatchContext, String name) {
        // isBlank is also true for whitespace, so "  " fails its item like "". A null name throws
        // NullPointerException here.
        if (name.isBlank()) {
            throw new ServiceError("名称为空");
        }
        asyncTaskBatchContext.setHandleResult("hello " + name);
    }
}

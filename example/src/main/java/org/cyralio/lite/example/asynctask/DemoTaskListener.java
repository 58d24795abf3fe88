/*
 * Records async task lifecycle callbacks. Each of onStart, onProcess and onCompleted logs a line
 * and appends a text event to a list kept per task id, which getEvents reads back. The map and the
 * lists are concurrent, so callbacks and reads may come from different threads.
 */
package org.cyralio.lite.example.asynctask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * Follows the DEMO tasks: logs their start, progress and end and keeps them per task, for
 * GET /async-task/{id}/events.
 */
@AsyncTaskReference(domain = DemoTaskHandler.DOMAIN)
public class DemoTaskListener implements AsyncTaskListener {

    private static final Logger log = LoggerFactory.getLogger(DemoTaskListener.class);

    /**
     * Keyed by task id; entries are never removed, so they last as long as this bean.
     */
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();

    @Override
    public void onStart(AsyncTaskContext<?> asyncTaskContext) {
        add(asyncTaskContext, "start");
    }

    @Override
    public void onProcess(AsyncTaskContext<?> asyncTaskContext, int totalProcess, int currentProcess,
                          int successCount, int failureCount) {
        // e.g. step 2 of 5 records "process 2/5".
        add(asyncTaskContext, "process " + currentProcess + "/" + totalProcess);
    }

    @Override
    public void onCompleted(AsyncTaskContext<?> asyncTaskContext, HandleStatusEnum handleStatus) {
        add(asyncTaskContext, "completed " + handleStatus);
    }

    public List<String> getEvents(String taskId) {
        // An unknown id gets an immutable empty list; a known id gets the live list itself.
        return events.getOrDefault(taskId, List.of());
    }

    private void add(AsyncTaskContext<?> asyncTaskContext, String event) {
        log.info("异步任务[{}] {}", asyncTaskContext.getTaskId(), event);
        // computeIfAbsent is atomic, so two first events for one task share one list.
        // CopyOnWriteArrayList lets readers iterate while events are appended.
        events.computeIfAbsent(asyncTaskContext.getTaskId(), k -> new CopyOnWriteArrayList<>()).add(event);
    }
}

/*
 * Exposes the async-task SDK over HTTP. The POST endpoints build a task for a handler domain
 * through the AsyncTasks builder and return the id that addTask gives. The /{id} endpoints look
 * the task up by id to read its result, start it, retry it or cancel it. Export and import go
 * through their handlers' own add methods, and events come from the in-memory lists that
 * DemoTaskListener keeps.
 */
package org.cyralio.lite.example.asynctask;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.cyralio.lite.sdk.asynctask.AsyncTasks;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;

/**
 * 异步任务示例: submits the demo tasks (each answers its task id), follows them by id, and starts,
 * retries or cancels them.
 */
@RestController
@RequestMapping("/async-task")
public class AsyncTaskController {

    /**
     * All three handlers come in through the constructor.
     */
    private final DemoExportTaskHandler exportTaskHandler;
    private final DemoImportTaskHandler importTaskHandler;
    private final DemoTaskListener taskListener;

    public AsyncTaskController(DemoExportTaskHandler exportTaskHandler, DemoImportTaskHandler importTaskHandler,
                               DemoTaskListener taskListener) {
        this.exportTaskHandler = exportTaskHandler;
        this.importTaskHandler = importTaskHandler;
        this.taskListener = taskListener;
    }

    /**
     * With a lock key, refused (no id) while a waiting or running task holds the key.
     */
    @PostMapping("/demo")
    public String demo(@RequestBody DemoTask task, @RequestParam(required = false) String lockKey) {
        // A lock is requested only when a key was given; otherwise the flag is false and the null
        // key passes through.
        return AsyncTasks.task(DemoTaskHandler.DOMAIN).taskName(task.getName()).taskLockKey(lockKey)
                .taskContent(task).addTask(lockKey != null);
    }

    @PostMapping("/text")
    public String text(@RequestBody DemoTask task) {
        return AsyncTasks.task(DemoTextTaskHandler.DOMAIN).taskName(task.getName()).taskContent(task).addTask();
    }

    @PostMapping("/collection")
    public String collection(@RequestBody List<String> names) {
        // The whole list is the content, and the collection handler splits it into one item per
        // name.
        return AsyncTasks.task(DemoCollectionTaskHandler.DOMAIN).taskName("names").taskContent(names).addTask();
    }

    @PostMapping("/bundle")
    public String bundle(@RequestParam int count) {
        // Only the count is stored, e.g. count 5 gives the name "count 5"; the bundle handler
        // pages its items from it.
        return AsyncTasks.task(DemoBundleTaskHandler.DOMAIN).taskName("count " + count).taskContent(count).addTask();
    }

    @PostMapping("/export")
    public String export(@RequestBody DemoTask task) {
        // The export handler builds and submits the task itself and answers its id.
        return exportTaskHandler.addExportTask(task);
    }

    @PostMapping("/import")
    public String importFile(@RequestParam MultipartFile file) {
        return importTaskHandler.addImportTask(file);
    }

    @GetMapping("/{id}")
    public AsyncTaskResult result(@PathVariable String id) {
        return AsyncTasks.getTask(id).getResult();
    }

    @GetMapping("/{id}/events")
    public List<String> events(@PathVariable String id) {
        // An id the listener has never seen answers an empty list.
        return taskListener.getEvents(id);
    }

    @PostMapping("/{id}/start")
    public boolean start(@PathVariable String id) {
        // This endpoint and the next two answer the SDK call's boolean as the response body.
        return AsyncTasks.getTask(id).start();
    }

    @PostMapping("/{id}/retry")
    public boolean retry(@PathVariable String id) {
        return AsyncTasks.getTask(id).retry();
    }

    @PostMapping("/{id}/cancel")
    public boolean cancel(@PathVariable String id) {
        return AsyncTasks.getTask(id).cancel();
    }
}

package org.cyralio.lite.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.cyralio.lite.common.thread.FastThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One ordered lane: tasks run one at a time, in submission order, on the worker's own daemon
 * thread, which starts with the first task. A failing task is logged and the lane goes on.
 */
public class TaskWorker implements Executor {

    private static final Logger log = LoggerFactory.getLogger(TaskWorker.class);

    private static final FastThreadFactory THREAD_FACTORY = FastThreadFactory.newPlatformFactory("TW", Thread.NORM_PRIORITY, true);

    public static TaskWorker[] createWorkers(int n) {
        TaskWorker[] workers = new TaskWorker[n];
        for (int i = 0; i < n; i++) {
            workers[i] = new TaskWorker();
        }
        return workers;
    }

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile Thread thread;

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
        if (thread == null) {
            startThread();
        }
    }

    private synchronized void startThread() {
        if (thread == null) {
            Thread t = THREAD_FACTORY.newThread(this::runTasks);
            t.start();
            thread = t;
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                log.error("TaskWorker任务执行异常", e);
            }
        }
    }
}

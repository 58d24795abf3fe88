package org.cyralio.lite.util.concurrent;

import java.util.concurrent.ThreadFactory;

import org.cyralio.lite.common.thread.FastThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a task on its own thread, first at start() and then again each period after the previous
 * run ends, until shutdown(). A failing run is logged and the next one still happens.
 */
public class PeriodMonitor {

    private static final Logger log = LoggerFactory.getLogger(PeriodMonitor.class);

    private static final long DEF_PERIOD_MILLIS = 1000L;

    private final ThreadFactory threadFactory;
    private final Runnable task;
    private final long periodMillis;
    private volatile boolean running;
    private Thread thread;

    /**
     * Daemon thread, 1 s period.
     */
    public PeriodMonitor(Runnable task) {
        this(FastThreadFactory.newPlatformFactory("PM", Thread.NORM_PRIORITY, true), task, DEF_PERIOD_MILLIS);
    }

    public PeriodMonitor(ThreadFactory threadFactory, Runnable task, long periodMillis) {
        this.threadFactory = threadFactory;
        this.task = task;
        this.periodMillis = periodMillis;
    }

    public synchronized void start() {
        running = true;
        thread = threadFactory.newThread(this::runPeriodically);
        thread.start();
    }

    /**
     * Stops the loop; a run in progress is interrupted.
     */
    public synchronized void shutdown() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void runPeriodically() {
        while (running) {
            try {
                task.run();
            } catch (Throwable e) {
                log.error("周期任务执行异常", e);
            }
            try {
                Thread.sleep(periodMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

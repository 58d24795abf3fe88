package org.cyralio.lite.util;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cyralio.lite.common.thread.FastThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步执行工具。Tasks run on one shared pool of daemon threads; a failing task is logged.
 */
public class AsyncUtil {

    private static final Logger log = LoggerFactory.getLogger(AsyncUtil.class);

    /**
     * Upper bound of randomStagger, in milliseconds.
     */
    private static final long MAX_STAGGER_MILLIS = 30_000L;

    private static final ThreadPoolExecutor EXECUTOR;

    /**
     * One lane per key with queued or running tasks. A lane removes itself once it runs dry, so
     * keys are not kept after their last task.
     */
    private static final ConcurrentHashMap<String, KeyLane> KEY_LANES = new ConcurrentHashMap<>();

    static {
        int threads = Math.max(4, ServiceInfo.availableProcessors() * 2);
        EXECUTOR = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                FastThreadFactory.newPlatformFactory("ASYNC", Thread.NORM_PRIORITY, true));
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private AsyncUtil() {
    }

    /**
     * Shared default executor, never null.
     */
    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(() -> runQuietly(task));
    }

    /**
     * Tasks with the same key run one after another in submission order; different keys run in
     * parallel.
     */
    public static void execute(String key, Runnable task) {
        KeyLane[] started = new KeyLane[1];
        KEY_LANES.compute(key, (k, lane) -> {
            if (lane == null) {
                // A new lane runs this task first and is submitted below.
                lane = started[0] = new KeyLane(k);
            }
            lane.tasks.add(task);
            return lane;
        });
        if (started[0] != null) {
            EXECUTOR.execute(started[0]);
        }
    }

    /**
     * Blocks for a random time of up to 30 s, so instances do not all run a scheduled job at the
     * same moment.
     */
    public static void randomStagger() {
        try {
            Thread.sleep(ThreadLocalRandom.current().nextLong(MAX_STAGGER_MILLIS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void runQuietly(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            log.error("异步任务执行异常", e);
        }
    }

    private static class KeyLane implements Runnable {

        private final String key;

        /**
         * Only touched inside KEY_LANES.compute for this key, which serialises the access.
         */
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

        private Runnable next;

        private KeyLane(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            while (pollNext()) {
                runQuietly(next);
            }
        }

        /**
         * Takes the next task, or removes the lane when none is left, atomically with execute's
         * insertion so no task is stranded.
         */
        private boolean pollNext() {
            KEY_LANES.compute(key, (k, lane) -> {
                next = tasks.poll();
                return next == null ? null : lane;
            });
            return next != null;
        }
    }
}

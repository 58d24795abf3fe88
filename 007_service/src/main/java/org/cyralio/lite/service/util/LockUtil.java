/*
 * Runs a command under a per-key mutual-exclusion lock. When a Redisson client bean is available,
 * the key is prefixed and a distributed RLock with a fixed lease is used. Otherwise a
 * process-local ReentrantLock taken from a shared map is used. The execute methods block until the
 * lock is held, while the tryExecute methods may give up and report whether the command ran. Local
 * locks are reference-counted: each caller raises the count on lookup and lowers it when done, and
 * the map entry is removed once the count reaches zero.
 */
package org.cyralio.lite.service.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.spring.SpringBean;

/**
 * 基于{@link RedissonClient}的业务锁，默认3分钟；没有Redisson时退化为本地锁。
 */
public class LockUtil {

    private static final Logger log = LoggerFactory.getLogger(LockUtil.class);

    private static final String LOCK_PREFIX = "LOCK:";

    /**
     * 默认锁超时时间（单位：毫秒，即 3 分钟）
     */
    public static final long LOCK_DURATION_TIME = 180_000L;

    private static final SpringBean<RedissonClient> REDISSON_CLIENT_REF = SpringBean.of(RedissonClient.class);

    /**
     * 本地锁内存map（没有Redisson时使用），按引用计数回收。
     */
    private static final Map<String, LocalLock> LOCAL_LOCK_MAP = new ConcurrentHashMap<>(1024);

    private LockUtil() {
    }

    /**
     * 获取业务锁的key。
     *
     * @param key 业务key
     * @return 业务锁key
     */
    public static String getLockKey(String key) {
        // Namespaces business keys, so key "order1" becomes lock name "LOCK:order1".
        return StrUtil.concat(LockUtil.LOCK_PREFIX, key);
    }

    /**
     * 获取业务锁。
     *
     * @param key 业务key
     * @return 分布式Redisson锁，如果项目中没有Redisson则返回null
     */
    public static RLock getRLock(String key) {
        RedissonClient redissonClient = getRedissonClient();
        return redissonClient == null ? null : redissonClient.getLock(getLockKey(key));
    }


    /**
     * Returns the lock for key with its reference count already raised. The count is raised inside
     * compute so that backLocalLock cannot remove the entry between the lookup and the increment.
     * Any failure is retried without limit, yielding for the first 1000 attempts and then parking
     * 1 ms per attempt.
     */
    private static LocalLock getLocalLock(String key) {
        int i = 0;
        for (; ; ) {
            try {
                // 计数在compute内增加，与backLocalLock中的回收判断互斥
                return LOCAL_LOCK_MAP.compute(key, (k, l) -> (l == null ? new LocalLock() : l).increase());
            } catch (Throwable ignored) {
            }
            if (i < 1000) {
                Thread.yield();
            } else {
                LockSupport.parkNanos(1000_000L);
            }
            i++;
        }
    }

    /**
     * Drops the caller's reference, then removes the map entry only if no reference remains. The
     * zero check runs inside compute, so a getLocalLock that incremented first keeps the entry
     * alive, and one arriving later creates a fresh lock. Uses the same retry loop as
     * getLocalLock.
     */
    private static void backLocalLock(String key, LocalLock lock) {
        lock.decrease();
        int i = 0;
        for (; ; ) {
            try {
                LOCAL_LOCK_MAP.compute(key, (k, l) -> l != null && l.referenceCount == 0 ? null : l);
                return;
            } catch (Throwable ignored) {
            }
            if (i < 1000) {
                Thread.yield();
            } else {
                LockSupport.parkNanos(1000_000L);
            }
            i++;
        }
    }

    /**
     * 获取redisson客户端。
     *
     * @return redisson客户端，如果项目中没有Redisson则返回null
     */
    public static RedissonClient getRedissonClient() {
        return REDISSON_CLIENT_REF.get();
    }

    /**
     * 通过分布式锁（默认三分钟）实现一个无锁续租的操作执行.
     *
     * @param key 业务key
     * @param cmd 操作指令
     */
    public static void execute(String key, Runnable cmd) {
        execute(key, LOCK_DURATION_TIME, cmd);
    }

    /**
     * 通过分布式锁（可指定时间）实现一个无锁续租的操作执行.
     *
     * @param key      业务key
     * @param duration 锁时长（单位：毫秒）
     * @param cmd      操作指令
     */
    public static void execute(String key, long duration, Runnable cmd) {
        // Only the Redisson path uses duration; the local fallback has no lease and holds the lock
        // until cmd returns.
        RLock lock = getRLock(key);
        if (lock != null) {
            executeByRLock(lock, key, duration, cmd);
        } else {
            executeByLocalLock(key, cmd);
        }
    }

    /**
     * 通过分布式锁（默认十毫秒、三分钟）实现一个无锁续租的操作执行.
     *
     * @param key 业务key
     * @param cmd 操作指令
     * @return 是否执行了
     */
    public static boolean tryExecute(String key, Runnable cmd) {
        return tryExecute(key, 10, LOCK_DURATION_TIME, cmd);
    }

    /**
     * 通过分布式锁（可指定等待时间、默认3分钟超时）实现一个无锁续租的操作执行。
     *
     * @param key      业务key
     * @param waitTime 等待时间（单位：毫秒）
     * @param cmd      操作指令
     * @return 是否执行了
     */
    public static boolean tryExecute(String key, long waitTime, Runnable cmd) {
        return tryExecute(key, waitTime, LOCK_DURATION_TIME, cmd);
    }

    /**
     * 通过分布式锁（可指定等待时间、锁时长）实现一个无锁续租的操作执行。
     *
     * @param key      业务key
     * @param waitTime 等待时间（单位：毫秒）
     * @param duration 锁时长（单位：毫秒）
     * @param cmd      操作指令
     * @return 是否执行了
     */
    public static boolean tryExecute(String key, long waitTime, long duration, Runnable cmd) {
        RLock lock = getRLock(key);
        if (lock != null) {
            return tryExecuteByRLock(lock, key, waitTime, duration, cmd);
        } else {
            // The local fallback makes a single non-blocking attempt, so waitTime and duration do
            // not apply there.
            return tryExecuteByLocalLock(key, cmd);
        }
    }

    private static void executeByRLock(RLock lock, String key, long duration, Runnable cmd) {
        try {
            // With an explicit lease Redisson does not renew the lock, so if cmd runs longer than
            // duration the lock expires and another caller may enter.
            lock.lock(duration, TimeUnit.MILLISECONDS);
            log.info("[LOCK-execute] {}-开始执行", key);
            cmd.run();
        } catch (Throwable e) {
            log.error("[LOCK-execute] " + key + "-执行异常", e);
            // The exception is logged and rethrown; the finally block still releases the lock.
            throw e;
        } finally {
            log.info("[LOCK-execute] {}-释放锁", key);
            lock.unlock();
        }
    }

    private static boolean tryExecuteByRLock(RLock lock, String key, long waitTime, long duration, Runnable cmd) {
        boolean locked;
        try {
            // A negative waitTime is clamped to 0, meaning one immediate attempt; for example,
            // waitTime -5 waits 0 ms.
            locked = lock.tryLock(Math.max(waitTime, 0), duration, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            log.warn("[LOCK-tryExecute] {}-获取锁异常失败", key);
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
            // Restores the interrupt flag cleared by the InterruptedException before reporting
            // that the command did not run.
            Thread.currentThread().interrupt();
            return false;
        }
        if (locked) {
            log.info("[LOCK-tryExecute] {}-开始执行", key);
            try {
                cmd.run();
            } catch (Throwable e) {
                log.error("[LOCK-tryExecute] " + key + "-执行异常", e);
                throw e;
            } finally {
                log.info("[LOCK-tryExecute] {}-释放锁", key);
                lock.unlock();
            }
        } else {
            log.info("[LOCK-tryExecute] {}-获取锁失败", key);
        }
        return locked;
    }

    private static void executeByLocalLock(String key, Runnable cmd) {
        LocalLock lock = getLocalLock(key);
        try {
            // The lock is reentrant, so a thread already holding this key's local lock can nest
            // execute calls on the same key: the nested lookup returns the same instance because
            // the outer call still holds a reference.
            lock.lock();
            cmd.run();
        } finally {
            lock.unlock();
            // The lock is released before the reference is dropped, so an entry is only removed
            // after its lock is free.
            backLocalLock(key, lock);
        }
    }

    private static boolean tryExecuteByLocalLock(String key, Runnable cmd) {
        LocalLock lock = getLocalLock(key);
        boolean locked = false;
        try {
            locked = lock.tryLock();
            if (locked) {
                cmd.run();
            }
            return locked;
        } finally {
            // Unlocks only when tryLock succeeded, because ReentrantLock.unlock throws
            // IllegalMonitorStateException for a non-owner; the reference is returned either way.
            if (locked) {
                lock.unlock();
            }
            backLocalLock(key, lock);
        }
    }

    /**
     * ReentrantLock extended with a count of how many callers currently hold this instance from
     * the map.
     */
    private static class LocalLock extends ReentrantLock {

        private static final long serialVersionUID = -4353880940086404501L;

        private static final AtomicIntegerFieldUpdater<LocalLock> REFERENCE_UPDATER =
                AtomicIntegerFieldUpdater.newUpdater(LocalLock.class, "referenceCount");

        /**
         * Must be a volatile int for AtomicIntegerFieldUpdater to work; backLocalLock's removal
         * check reads it directly.
         */
        volatile int referenceCount;

        public LocalLock increase() {
            REFERENCE_UPDATER.incrementAndGet(this);
            return this;
        }

        public int decrease() {
            return REFERENCE_UPDATER.decrementAndGet(this);
        }
    }
}

/*
 * Creates, stores and reloads asynchronous tasks, and hands them to an in-process monitor. On
 * startup it collects every Spring Executor, AsyncTaskHandler and AsyncTaskListener bean, wraps
 * the handlers and listeners in holders, and starts a PeriodMonitor around an AsyncTaskMonitor.
 * addTask and getTask pick the handler holder whose supports accepts the task's domain code, then
 * wrap the stored AsyncTaskVO in an AsyncTaskInstance. The monitor calls back into the
 * package-private methods to queue instances, reload tasks whose heartbeat went stale and read the
 * listeners.
 */
package org.cyralio.lite.sdk.asynctask;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.sdk.asynctask.domain.AsyncTaskDomain;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.cyralio.lite.service.util.LockUtil;
import org.cyralio.lite.spring.SpringUtil;
import org.cyralio.lite.util.concurrent.PeriodMonitor;

public class AsyncTaskManager implements InitializingBean, DisposableBean {

    @Autowired
    private AsyncTaskDomain taskDomain;

    private AsyncTaskMonitor taskMonitor;
    private PeriodMonitor monitor;

    private List<AsyncTaskHandlerHolder> handlerHolders;
    private AsyncTaskListenerHolder[] listenerHolders;

    @Override
    public void afterPropertiesSet() {
        // The executor map, keyed by bean name, is passed to each handler holder.
        Map<String, Executor> executorMap = SpringUtil.getBeansOfType(Executor.class);
        Map<String, AsyncTaskHandler> handlerMap = SpringUtil.getBeansOfType(AsyncTaskHandler.class);
        Map<String, AsyncTaskListener> listenerMap = SpringUtil.getBeansOfType(AsyncTaskListener.class);

        handlerHolders = Collections.unmodifiableList(CollUtil.toList(handlerMap.values(), e -> AsyncTaskHandlerHolder.of(e, executorMap), true));
        listenerHolders = CollUtil.toArray(CollUtil.toList(listenerMap.values(), AsyncTaskListenerHolder::of, true), AsyncTaskListenerHolder.class);

        // The monitor is created only after both holder collections are set, because its passes
        // call back into getHandlerHolder and getListenerHolders.
        taskMonitor = new AsyncTaskMonitor(this);
        monitor = new PeriodMonitor(taskMonitor);
        monitor.start();
    }

    @Override
    public void destroy() {
        if (monitor != null) {
            monitor.shutdown();
        }
    }

    /**
     * Returns the first holder whose supports accepts the domain, in the iteration order of the
     * Spring bean map, or null when none does.
     */
    private AsyncTaskHandlerHolder getHandlerHolder(String domain) {
        for (AsyncTaskHandlerHolder consumerSupport : CollUtil.def(this.handlerHolders)) {
            if (consumerSupport.supports(domain)) {
                return consumerSupport;
            }
        }
        return null;
    }

    /**
     * Returns null only when ifAbsent is set, the lock key is non-empty and a valid task already
     * exists for that key. Otherwise the task is stored and returned without being started, and
     * AsyncTasks.TaskRequest starts it. Throws ServiceError when no handler supports the domain
     * code.
     */
    public AsyncTask addTask(AsyncTaskReq req, boolean ifAbsent) {
        AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(req.getTaskDomainCode());
        if (consumerHolder == null) {
            throw new ServiceError("Async task consumer[" + req.getTaskDomainCode() + "] not found.");
        }

        String taskLockKey = req.getTaskLockKey();

        // 去重添加时按锁键加锁，避免并发创建重复任务
        RLock lock = ifAbsent && StringUtils.isNotEmpty(taskLockKey) ? LockUtil.getRLock(StrUtil.concat(taskLockKey, ":TMP")) : null;

        try {
            if (lock != null) {
                // The lock has a 60000 ms lease, and both the existence check and the insert run
                // under it, so a second caller with the same lock key sees the first caller's
                // task.
                lock.lock(60 * 1000, TimeUnit.MILLISECONDS);
                if (this.existValidTask(taskLockKey)) {
                    return null;
                }
            }

            AsyncTaskVO task = this.insertTask(req, consumerHolder);
            return this.newTaskInstance(consumerHolder, task);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public boolean existValidTask(String taskLockKey) {
        return this.taskDomain.existValidTask(taskLockKey);
    }

    private AsyncTaskVO insertTask(AsyncTaskReq req, AsyncTaskHandlerHolder consumerHolder) {
        AsyncTaskInsertReq addReq = new AsyncTaskInsertReq();
        addReq.setTaskDomainCode(req.getTaskDomainCode());
        addReq.setTaskLockKey(req.getTaskLockKey());
        // An empty request task type, null or "", falls back to the handler holder's type.
        addReq.setTaskType(StringUtils.defaultIfEmpty(req.getTaskType(), consumerHolder.getTaskType()));
        addReq.setTaskName(req.getTaskName());
        addReq.setBizOrderType(req.getBizOrderType());
        addReq.setBizOrderId(req.getBizOrderId());
        addReq.setBizOrderNo(req.getBizOrderNo());
        addReq.setMainOrderType(req.getMainOrderType());
        addReq.setMainOrderId(req.getMainOrderId());
        addReq.setMainOrderNo(req.getMainOrderNo());

        Object taskContent = req.getTaskContent();
        addReq.setTaskContent(consumerHolder.serializeContent(taskContent));
        // Expiry is stored as an absolute epoch-millisecond time; with the AsyncTasks default,
        // 604800000 ms is added to the current time.
        addReq.setTaskExpireTime(System.currentTimeMillis() + req.getExpireIn());

        return this.taskDomain.insertTask(addReq);
    }

    /**
     * Returns null when no stored task has this id, and throws ServiceError when the stored domain
     * code has no handler.
     */
    public AsyncTask getTask(String taskId) {
        AsyncTaskVO task = this.taskDomain.getTask(taskId);
        if (task == null) {
            return null;
        }

        AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(task.getTaskDomainCode());
        if (consumerHolder == null) {
            throw new ServiceError("Async task consumer[" + task.getTaskDomainCode() + "] not found.");
        }

        return this.newTaskInstance(consumerHolder, task);
    }

    private AsyncTaskInstance newTaskInstance(AsyncTaskHandlerHolder consumerHolder, AsyncTaskVO task) {
        return new AsyncTaskInstance(this, taskDomain, consumerHolder, task);
    }

    /**
     * Queues the instance on the monitor, whose next pass starts it.
     */
    void executeTaskInstance(AsyncTaskInstance taskInstance) {
        this.taskMonitor.addTask(taskInstance);
    }

    List<AsyncTaskInstance> loadNoHeartbeatTasks() {
        // 心跳超时时间再加一半作为宽限
        long expireTime = System.currentTimeMillis() - AsyncTaskInstance.HEARTBEAT_TIMEOUT - AsyncTaskInstance.HEARTBEAT_TIMEOUT / 2;
        // With integer halving, a timeout of 60000 ms gives a cutoff of now minus 90000 ms. Stored
        // tasks whose domain has no handler map to null.
        List<AsyncTaskVO> taskList = taskDomain.queryNoHeartbeatTasks(expireTime);
        return CollUtil.toList(taskList, t -> {
            AsyncTaskHandlerHolder consumerHolder = this.getHandlerHolder(t.getTaskDomainCode());
            return consumerHolder == null ? null : this.newTaskInstance(consumerHolder, t);
        }, true);
    }

    AsyncTaskListenerHolder[] getListenerHolders() {
        return this.listenerHolders;
    }

    /**
     * Removes each task whose expiry is before the given time, one id at a time.
     */
    void clearExpireTasks(long expireTime) {
        List<String> ids = this.taskDomain.queryExpireTaskIds(expireTime);
        CollUtil.foreach(ids, this.taskDomain::removeTask);
    }
}

/*
 * Holds the state of one asynchronous task run: a status, result and remark that handlers set
 * while running, and a string-keyed attribute map. Task identity lookups are passed to the
 * AsyncTaskInstance. When execution ends, a subclass calls complete with the thrown error or null.
 * complete settles the final status and remark, then hands all three values to the subclass's
 * complete0 hook, which decides how they are saved.
 */
package org.cyralio.lite.sdk.asynctask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务执行上下文
 *
 */
abstract class AbstractAsyncTaskContext<T> implements AsyncTaskContext<T> {
    protected static final Logger log = LoggerFactory.getLogger(AsyncTaskJob.class);

    protected final AsyncTaskInstance taskInstance;

    protected final Map<String, Object> attrs;

    /**
     * 处理状态
     */
    protected HandleStatusEnum handleStatus;

    /**
     * 处理结果
     */
    protected Object handleResult;

    /**
     * 处理备注
     */
    protected String handleRemark;

    protected AbstractAsyncTaskContext(AsyncTaskInstance taskInstance) {
        this(taskInstance, null);
    }

    protected AbstractAsyncTaskContext(AsyncTaskInstance taskInstance, Map<String, Object> attrs) {
        this.taskInstance = taskInstance;
        // A null map is replaced by a ConcurrentHashMap, so setAttr and getAttr never hit null; a
        // map supplied by the caller is used as given.
        this.attrs = attrs == null ? new ConcurrentHashMap<>() : attrs;
    }

    /**
     * 获取异步任务ID
     */
    @Override
    public String getTaskId() {
        return taskInstance.getTaskId();
    }

    /**
     * 获取任务域
     */
    @Override
    public String getTaskDomainCode() {
        return taskInstance.getTaskDomainCode();
    }

    /**
     * 获取异步任务信息
     */
    @Override
    public AsyncTaskVO getTaskInfo() {
        return taskInstance.getTaskInfo();
    }

    /**
     * 清除处理结果
     */
    @Override
    public void clearResult() {
        // After clearing, complete treats the null status as OK if no error occurs.
        handleStatus = null;
        handleResult = null;
        handleRemark = null;
    }

    @Override
    public void setHandleResult(Object result) {
        handleResult = result;
    }

    @Override
    public void setHandleStatus(HandleStatusEnum status) {
        // Intermediate states are not accepted as final: null, HANDLING or WAIT_HANDLE all become
        // OK, while any other status is kept as given.
        handleStatus = (status == null || status == HandleStatusEnum.HANDLING || status == HandleStatusEnum.WAIT_HANDLE) ? HandleStatusEnum.OK : status;
    }

    @Override
    public void setHandleRemark(String remark) {
        handleRemark = remark;
    }

    @Override
    @SuppressWarnings("all")
    public <E> E getAttr(String key) {
        // The cast is unchecked, so a wrong type argument shows up as a ClassCastException where
        // the caller assigns the value, not here; a missing key returns null.
        return (E) attrs.get(key);
    }

    @Override
    public void setAttr(String key, Object value) {
        attrs.put(key, value);
    }

    /**
     * 任务执行结束
     *
     * @param error 执行异常，无异常时为null
     */
    protected void complete(Throwable error) {
        // An error overrides whatever status and remark the handler set before throwing, while the
        // earlier result is kept.
        if (error != null) {
            String remark = error.getMessage();
            HandleStatusEnum status;
            // A ServiceError becomes FAILURE and is not logged; any other Throwable becomes ERROR
            // and is logged with its stack trace.
            if (error instanceof ServiceError) {
                status = HandleStatusEnum.FAILURE;
            } else {
                status = HandleStatusEnum.ERROR;
                log.error("任务执行异常", error);
            }
            handleStatus = status;
            handleRemark = remark;
        } else if (handleStatus == null) {
            handleStatus = HandleStatusEnum.OK;
        }

        this.complete0(handleStatus, handleRemark, handleResult);
    }

    protected abstract void complete0(HandleStatusEnum handleStatus, String handleRemark, Object handleResult);

    public AsyncTaskInstance getTaskInstance() {
        return taskInstance;
    }

}

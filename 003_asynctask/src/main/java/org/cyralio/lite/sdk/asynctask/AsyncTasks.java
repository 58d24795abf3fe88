/*
 * Offers a static entry point for creating and querying async tasks. task(domainCode) returns a
 * fluent TaskRequest whose setters fill fields and return the same object. Its addTask builds an
 * AsyncTaskReq, passes it to the AsyncTaskManager, starts the returned task and returns its id.
 * The manager is resolved through a SpringBean reference, and every method checks for a null
 * manager: adding then returns null, getTask returns a null-object task and existValidTask returns
 * false.
 */
package org.cyralio.lite.sdk.asynctask;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.CodeNameEnum;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.spring.SpringBean;

public class AsyncTasks {

    private static final SpringBean<AsyncTaskManager> MANAGER_REF = SpringBean.of(AsyncTaskManager.class);

    public static class TaskRequest {
        /**
         * The domain code is fixed at construction and selects the handler; every other field is
         * optional.
         */
        private final String taskDomainCode;
        private String taskLockKey;
        private String taskType;
        private String taskName;
        private Integer bizOrderType;
        private String bizOrderId;
        private String bizOrderNo;
        private Integer mainOrderType;
        private String mainOrderId;
        private String mainOrderNo;
        private Object taskContent;
        private long expireIn;

        protected TaskRequest(final String taskDomainCode) {
            this.taskDomainCode = taskDomainCode;
        }

        public TaskRequest taskLockKey(final String taskLockKey) {
            this.taskLockKey = taskLockKey;
            return this;
        }

        public TaskRequest taskType(final String taskType) {
            this.taskType = taskType;
            return this;
        }

        public TaskRequest taskName(final String taskName) {
            this.taskName = taskName;
            return this;
        }

        /**
         * Stores the enum's code as the order type.
         */
        public TaskRequest taskBizOrder(final CodeNameEnum<Integer> orderType, final String orderId, final String orderNo) {
            return this.taskBizOrder(orderType.getCode(), orderId, orderNo);
        }

        public TaskRequest taskBizOrder(final Integer orderType, final String orderId, final String orderNo) {
            this.bizOrderType = orderType;
            this.bizOrderId = orderId;
            this.bizOrderNo = orderNo;
            return this;
        }

        public TaskRequest taskMainOrder(final CodeNameEnum<Integer> orderType, final String orderId, final String orderNo) {
            return this.taskMainOrder(orderType.getCode(), orderId, orderNo);
        }

        public TaskRequest taskMainOrder(final Integer orderType, final String orderId, final String orderNo) {
            this.mainOrderType = orderType;
            this.mainOrderId = orderId;
            this.mainOrderNo = orderNo;
            return this;
        }

        public TaskRequest taskContent(final Object taskContent) {
            this.taskContent = taskContent;
            return this;
        }

        public TaskRequest taskExpireIn(final long expireIn) {
            this.expireIn = expireIn;
            return this;
        }

        public String addTask() {
            return this.addTask(false);
        }

        public String addTaskIfAbsent() {
            return this.addTask(true);
        }

        /**
         * Returns null when no manager is found, or when ifAbsent is set and a valid task already
         * exists under the lock key; otherwise the new task is started right away. The request is
         * built before the manager is checked.
         */
        public String addTask(final boolean ifAbsent) {
            AsyncTaskReq req = this.buildReq();

            AsyncTaskManager manager = MANAGER_REF.get();
            if (manager == null) {
                return null;
            }

            AsyncTask task = manager.addTask(req, ifAbsent);
            if (task != null) {
                task.start();
                return task.getTaskId();
            }

            return null;
        }

        private AsyncTaskReq buildReq() {
            AsyncTaskReq req = new AsyncTaskReq();
            req.setTaskDomainCode(this.taskDomainCode);
            req.setTaskLockKey(this.taskLockKey);
            req.setTaskType(this.taskType);
            req.setTaskName(this.taskName);
            req.setBizOrderType(this.bizOrderType);
            req.setBizOrderId(this.bizOrderId);
            req.setBizOrderNo(this.bizOrderNo);

            // The main order copies the biz order only when all three main fields are empty.
            // Setting only a main order id of "M1" keeps a null main type and number rather than
            // copying the biz values.
            if (this.mainOrderType == null && StringUtils.isEmpty(this.mainOrderId) && StringUtils.isEmpty(this.mainOrderNo)) {
                req.setMainOrderType(this.bizOrderType);
                req.setMainOrderId(this.bizOrderId);
                req.setMainOrderNo(this.bizOrderNo);
            } else {
                req.setMainOrderType(this.mainOrderType);
                req.setMainOrderId(this.mainOrderId);
                req.setMainOrderNo(this.mainOrderNo);
            }

            req.setTaskContent(this.taskContent);
            // Any expireIn below 1 ms, including the unset 0, becomes 7 * 24 * 3600 * 1000 =
            // 604800000 ms, which is seven days.
            req.setExpireIn(this.expireIn < 1 ? 7 * 24 * 3600 * 1000L : this.expireIn);
            return req;
        }
    }

    public static TaskRequest task(String taskDomainCode) {
        return new TaskRequest(taskDomainCode);
    }

    /**
     * Without a manager this returns the null-object task; with one, an unknown id gives null.
     */
    public static AsyncTask getTask(String taskId) {
        AsyncTaskManager manager = MANAGER_REF.get();
        return manager == null ? NoneAsyncTask.INSTANCE : manager.getTask(taskId);
    }

    public static boolean existValidTask(String taskLockKey) {
        AsyncTaskManager manager = MANAGER_REF.get();
        return manager != null && manager.existValidTask(taskLockKey);
    }

    /**
     * Null-object task whose actions all return false, whose id and result are null and whose
     * status is CANCELED.
     */
    private static final class NoneAsyncTask implements AsyncTask {

        static final AsyncTask INSTANCE = new NoneAsyncTask();

        @Override
        public String getTaskId() {
            return null;
        }

        @Override
        public boolean start() {
            return false;
        }

        @Override
        public boolean retry() {
            return false;
        }

        @Override
        public boolean cancel() {
            return false;
        }

        @Override
        public HandleStatusEnum getStatus() {
            return HandleStatusEnum.CANCELED;
        }

        @Override
        public AsyncTaskResult getResult() {
            return null;
        }
    }
}

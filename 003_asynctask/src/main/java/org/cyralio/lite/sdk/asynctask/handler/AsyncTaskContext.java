package org.cyralio.lite.sdk.asynctask.handler;

import java.time.LocalDateTime;

import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;
import org.cyralio.lite.service.constant.HandleStatusEnum;

/**
 * 异步任务上下文对象
 */
public interface AsyncTaskContext<T> {

    /**
     * 获取任务ID
     *
     * @return 任务ID
     */
    String getTaskId();

    /**
     * 获取任务JobId
     *
     * @return 任务JobId
     */
    String getTaskJobId();

    /**
     * 获取任务Domain编码
     *
     * @return 任务Domain编码
     */
    String getTaskDomainCode();

    /**
     * 获取任务详细信息
     *
     * @return 任务详细信息
     */
    AsyncTaskVO getTaskInfo();

    /**
     * 获取自定义属性
     *
     * @param name 属性名称
     * @return 属性值
     */
    <E> E getAttr(String name);

    /**
     * 设置自定义属性
     *
     * @param name  属性名称
     * @param value 属性值
     */
    void setAttr(String name, Object value);

    /**
     * 获取任务内容
     *
     * @return 任务内容
     */
    T getTaskContent();

    /**
     * 获取任务Job开始时间
     *
     * @return 任务Job开始时间
     */
    LocalDateTime getJobStartTime();

    /**
     * 获取处理总数量
     *
     * @return 处理总数量
     */
    int getTotalProcess();

    /**
     * 获取当前处理数量
     *
     * @return 当前处理数量
     */
    int getCurrentProcess();

    /**
     * 获取处理成功数量
     *
     * @return 处理成功数量
     */
    int getSuccessCount();

    /**
     * 获取处理失败数量
     *
     * @return 处理失败数量
     */
    int getFailureCount();

    /**
     * 清空处理结果
     */
    void clearResult();

    /**
     * 设置任务处理结果
     *
     * @param handleResult 任务处理结果
     */
    void setHandleResult(Object handleResult);

    /**
     * 设置任务处理状态
     *
     * @param handleStatus 任务处理状态
     */
    void setHandleStatus(HandleStatusEnum handleStatus);

    /**
     * 设置任务处理备注
     *
     * @param handleRemark 处理备注
     */
    void setHandleRemark(String handleRemark);

}

package org.cyralio.lite.sdk.asynctask.domain;

import java.util.List;

import org.cyralio.lite.sdk.asynctask.vo.AsyncJobCompleteReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobItemCompleteReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobItemInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncJobProcessReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskInsertReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskJobVO;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResetReq;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.cyralio.lite.sdk.asynctask.vo.AsyncTaskVO;

/**
 * 异步任务Domain接口
 */
public interface AsyncTaskDomain {

    /**
     * 判定是否存在运行中的或未运行的任务
     *
     * @param bizCode 业务代码
     * @return true:存在,false:不存在
     */
    boolean existValidTask(String bizCode);

    /**
     * 创建任务
     *
     * @param taskInsertReq 任务插入模型
     * @return 异步任务
     */
    AsyncTaskVO insertTask(AsyncTaskInsertReq taskInsertReq);

    /**
     * 查询任务状态
     *
     * @param taskId 任务ID
     * @return 任务状态
     */
    Integer getTaskStatus(String taskId);

    /**
     * 查询任务执行结果
     *
     * @param taskId 任务ID
     * @return 任务结果
     */
    AsyncTaskResult getTaskResult(String taskId);

    /**
     * 根据任务ID查询任务实体对象
     *
     * @param taskId 任务ID
     * @return 任务实体对象
     */
    AsyncTaskVO getTask(String taskId);

    /**
     * 查询未更新心跳的任务
     *
     * @param lessTime 小于指定时间
     * @return 任务列表
     */
    List<AsyncTaskVO> queryNoHeartbeatTasks(long lessTime);

    /**
     * 查询过期任务ID
     *
     * @param expiredTime 过期时间
     * @return 任务ID列表
     */
    List<String> queryExpireTaskIds(long expiredTime);

    /**
     * 重置任务
     *
     * @param taskResetReq 任务重置模型
     * @return 是否重置成功
     */
    boolean reset(AsyncTaskResetReq taskResetReq);

    /**
     * 更新任务心跳
     *
     * @param taskId         任务ID
     * @param taskServer     任务所在的服务器
     * @param heartbeat      心跳时间
     * @param nextVersion    新版本
     * @param currentVersion 当前版本
     * @return 是否更新成功
     */
    boolean updateHeartbeat(String taskId, String taskServer, long heartbeat, long nextVersion, long currentVersion);

    /**
     * 取消任务
     *
     * @param taskId 任务ID
     * @return 是否取消成功
     */
    boolean cancelTask(String taskId);

    /**
     * 删除任务
     *
     * @param taskId 任务ID
     */
    void removeTask(String taskId);

    /**
     * 创建任务Job
     *
     * @param taskJobInsertReq 任务Job插入模型
     * @return 任务Job
     */
    AsyncTaskJobVO insertJob(AsyncJobInsertReq taskJobInsertReq);

    /**
     * 更新任务Job处理进度
     *
     * @param taskJobProcessReq 任务Job处理进度更新模型
     */
    void updateJobProcess(AsyncJobProcessReq taskJobProcessReq);

    /**
     * 更新任务Job处理结果
     *
     * @param taskJobCompleteReq 任务Job处理结果更新模型
     */
    void updateJobResult(AsyncJobCompleteReq taskJobCompleteReq);

    /**
     * 创建任务JobItem
     *
     * @param taskJobItemInsertReq 任务JobItem插入模型
     */
    void insertJobItem(AsyncJobItemInsertReq taskJobItemInsertReq);

    /**
     * 更新任务JobItem处理结果
     *
     * @param taskJobItemCompleteReq 任务JobItem处理结果更新模型
     */
    void updateJobItemResult(AsyncJobItemCompleteReq taskJobItemCompleteReq);
}

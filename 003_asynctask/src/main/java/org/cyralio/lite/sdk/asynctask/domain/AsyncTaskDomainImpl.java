/*
 * Implements AsyncTaskDomain over three MyBatis-Plus mappers: one for tasks, one for their jobs
 * and one for job items. A task starts waiting. insertJob moves it to running and records its
 * newest job. updateJobResult copies the job's final status onto it. cancelTask ends it only while
 * it is still waiting. Every update that can race is a single conditional UPDATE on status and/or
 * version. The caller learns from the returned boolean (or null) whether its row matched, rather
 * than from any lock.
 */
package org.cyralio.lite.sdk.asynctask.domain;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.sdk.asynctask.domain.entity.AsyncTaskEntity;
import org.cyralio.lite.sdk.asynctask.domain.entity.AsyncTaskJobEntity;
import org.cyralio.lite.sdk.asynctask.domain.entity.AsyncTaskJobItemEntity;
import org.cyralio.lite.sdk.asynctask.domain.mapper.AsyncTaskJobItemMapper;
import org.cyralio.lite.sdk.asynctask.domain.mapper.AsyncTaskJobMapper;
import org.cyralio.lite.sdk.asynctask.domain.mapper.AsyncTaskMapper;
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
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.constant.HandleStatusEnum;
import org.cyralio.lite.util.ServiceInfo;

/**
 * 异步任务Domain的数据库实现: 任务, 任务流程与任务流程条目三张表, 所有应用实例共用. Versioned
 * updates (reset, heartbeat) change the row only while its version is the expected one, so one
 * instance wins a task.
 */
public class AsyncTaskDomainImpl implements AsyncTaskDomain {

    /**
     * Waiting and running form the live set that existValidTask, queryNoHeartbeatTasks and
     * updateHeartbeat filter on.
     */
    private static final Integer WAIT = HandleStatusEnum.WAIT_HANDLE.getCode();
    private static final Integer HANDLING = HandleStatusEnum.HANDLING.getCode();

    @Autowired
    private AsyncTaskMapper taskMapper;
    @Autowired
    private AsyncTaskJobMapper jobMapper;
    @Autowired
    private AsyncTaskJobItemMapper jobItemMapper;

    @Override
    public boolean existValidTask(String bizCode) {
        // True only for a live task with this lock key whose expire time is strictly in the
        // future. A finished, cancelled or expired task with the same key does not count.
        return taskMapper.exists(new LambdaQueryWrapper<AsyncTaskEntity>()
                .eq(AsyncTaskEntity::getTaskLockKey, bizCode)
                .in(AsyncTaskEntity::getTaskStatus, WAIT, HANDLING)
                .gt(AsyncTaskEntity::getTaskExpireTime, System.currentTimeMillis()));
    }

    /**
     * The heartbeat starts at now, since the monitor drops a task whose heartbeat is older than
     * 45 s before running it. The creator is the current user, the server this instance unless the
     * request names one.
     */
    @Override
    public AsyncTaskVO insertTask(AsyncTaskInsertReq taskInsertReq) {
        // Request properties are copied first, and the service fields are set afterwards. The
        // order means the id, status, heartbeat, version and creator cannot come from the request.
        // The version starts at 0, which the first versioned update must pass as its current
        // version.
        AsyncTaskEntity task = new AsyncTaskEntity();
        BeanUtils.copyProperties(taskInsertReq, task);
        task.setAsyncTaskId(IdWorker.getIdStr());
        task.setTaskStatus(WAIT);
        task.setTaskHeartbeat(System.currentTimeMillis());
        task.setTaskVersion(0L);
        // A null or empty server in the request falls back to this instance's server id.
        task.setTaskServer(StringUtils.defaultIfEmpty(taskInsertReq.getTaskServer(), ServiceInfo.serverId()));
        task.setCreateUser(AuthContext.currentUserId());
        task.setCreateUserName(AuthContext.currentUsername());
        task.setCreateTime(LocalDateTime.now());
        taskMapper.insert(task);
        return toTaskVO(task);
    }

    @Override
    public Integer getTaskStatus(String taskId) {
        // Only the status column is fetched. An unknown id gives null rather than throwing.
        AsyncTaskEntity task = taskMapper.selectOne(new LambdaQueryWrapper<AsyncTaskEntity>()
                .select(AsyncTaskEntity::getTaskStatus)
                .eq(AsyncTaskEntity::getAsyncTaskId, taskId));
        return task == null ? null : task.getTaskStatus();
    }

    /**
     * The progress is that of the task's latest job, none before the first job.
     */
    @Override
    public AsyncTaskResult getTaskResult(String taskId) {
        AsyncTaskEntity task = taskMapper.selectById(taskId);
        if (task == null) {
            return null;
        }
        AsyncTaskResult result = new AsyncTaskResult()
                .setTaskId(taskId)
                .setTaskStatus(task.getTaskStatus())
                .setHandleRemark(task.getHandleRemark())
                .setHandleResult(task.getHandleResult());
        // With no job id yet, or with a job row that is gone, the progress counts stay unset on
        // the result.
        AsyncTaskJobEntity job = task.getTaskJobId() == null ? null : jobMapper.selectById(task.getTaskJobId());
        if (job != null) {
            result.setTotalProcess(job.getTotalProcess())
                    .setCurrentProcess(job.getCurrentProcess())
                    .setSuccessCount(job.getSuccessCount())
                    .setFailureCount(job.getFailureCount());
        }
        return result;
    }

    @Override
    public AsyncTaskVO getTask(String taskId) {
        AsyncTaskEntity task = taskMapper.selectById(taskId);
        return task == null ? null : toTaskVO(task);
    }

    /**
     * Only waiting or running tasks that have not expired.
     */
    @Override
    public List<AsyncTaskVO> queryNoHeartbeatTasks(long lessTime) {
        // Picks live, unexpired tasks whose heartbeat is missing or strictly older than lessTime.
        // Example: with lessTime 1,000,000, heartbeats 999,000 and null match, but 1,000,000 does
        // not.
        return CollUtil.toList(taskMapper.selectList(new LambdaQueryWrapper<AsyncTaskEntity>()
                .in(AsyncTaskEntity::getTaskStatus, WAIT, HANDLING)
                .gt(AsyncTaskEntity::getTaskExpireTime, System.currentTimeMillis())
                .and(w -> w.isNull(AsyncTaskEntity::getTaskHeartbeat).or().lt(AsyncTaskEntity::getTaskHeartbeat, lessTime))),
                AsyncTaskDomainImpl::toTaskVO);
    }

    @Override
    public List<String> queryExpireTaskIds(long expiredTime) {
        // There is no status condition. Any task whose expire time is strictly before expiredTime
        // is returned, running ones included, and only the id column is read.
        return CollUtil.toList(taskMapper.selectList(new LambdaQueryWrapper<AsyncTaskEntity>()
                .select(AsyncTaskEntity::getAsyncTaskId)
                .lt(AsyncTaskEntity::getTaskExpireTime, expiredTime)), AsyncTaskEntity::getAsyncTaskId);
    }

    /**
     * Back to waiting with the last result cleared; the update user is kept when none is given.
     */
    @Override
    public boolean reset(AsyncTaskResetReq taskResetReq) {
        // A compare-and-set on the version. The row matches only while it still holds
        // currentVersion, and the update writes nextVersion. Example: two instances both read
        // version 5 and send 5→6. The first gets true and the row becomes 6; the second matches
        // nothing and gets false. No status condition applies, so a row in any status is reset.
        return taskMapper.update(new LambdaUpdateWrapper<AsyncTaskEntity>()
                .set(AsyncTaskEntity::getTaskStatus, WAIT)
                .set(AsyncTaskEntity::getTaskServer, taskResetReq.getTaskServer())
                .set(AsyncTaskEntity::getTaskHeartbeat, taskResetReq.getHeartbeat())
                .set(AsyncTaskEntity::getTaskVersion, taskResetReq.getNextVersion())
                .set(AsyncTaskEntity::getHandleRemark, null)
                .set(AsyncTaskEntity::getHandleResult, null)
                .set(AsyncTaskEntity::getEndTime, null)
                .set(taskResetReq.getUpdateUser() != null, AsyncTaskEntity::getUpdateUser, taskResetReq.getUpdateUser())
                .set(taskResetReq.getUpdateUserName() != null, AsyncTaskEntity::getUpdateUserName, taskResetReq.getUpdateUserName())
                .set(AsyncTaskEntity::getUpdateTime, LocalDateTime.now())
                .eq(AsyncTaskEntity::getAsyncTaskId, taskResetReq.getTaskId())
                .eq(AsyncTaskEntity::getTaskVersion, taskResetReq.getCurrentVersion())) > 0;
    }

    /**
     * Refused for a task that is no longer waiting or running (cancelled or finished), so its
     * queued instance stops.
     */
    @Override
    public boolean updateHeartbeat(String taskId, String taskServer, long heartbeat, long nextVersion, long currentVersion) {
        // The same version compare-and-set as reset, plus the live-status condition. The instance
        // that wins also records itself as the task's server.
        return taskMapper.update(new LambdaUpdateWrapper<AsyncTaskEntity>()
                .set(AsyncTaskEntity::getTaskServer, taskServer)
                .set(AsyncTaskEntity::getTaskHeartbeat, heartbeat)
                .set(AsyncTaskEntity::getTaskVersion, nextVersion)
                .eq(AsyncTaskEntity::getAsyncTaskId, taskId)
                .eq(AsyncTaskEntity::getTaskVersion, currentVersion)
                .in(AsyncTaskEntity::getTaskStatus, WAIT, HANDLING)) > 0;
    }

    @Override
    public boolean cancelTask(String taskId) {
        // Only a waiting task can be cancelled. A running, finished or already cancelled task
        // gives false.
        return taskMapper.update(new LambdaUpdateWrapper<AsyncTaskEntity>()
                .set(AsyncTaskEntity::getTaskStatus, HandleStatusEnum.CANCELED.getCode())
                .set(AsyncTaskEntity::getUpdateTime, LocalDateTime.now())
                .eq(AsyncTaskEntity::getAsyncTaskId, taskId)
                .eq(AsyncTaskEntity::getTaskStatus, WAIT)) > 0;
    }

    @Override
    public void removeTask(String taskId) {
        // Items and jobs are matched by task id, so all of the task's jobs are deleted, not only
        // the latest one.
        jobItemMapper.delete(new LambdaQueryWrapper<AsyncTaskJobItemEntity>().eq(AsyncTaskJobItemEntity::getTaskId, taskId));
        jobMapper.delete(new LambdaQueryWrapper<AsyncTaskJobEntity>().eq(AsyncTaskJobEntity::getTaskId, taskId));
        taskMapper.deleteById(taskId);
    }

    /**
     * The task turns from waiting to running; null (no job) when it was not waiting, e.g.
     * cancelled. The job carries the task content, which the job deserializes.
     */
    @Override
    public AsyncTaskJobVO insertJob(AsyncJobInsertReq taskJobInsertReq) {
        // The waiting-to-running update acts as the claim. For one waiting row, only the first
        // caller sees a matched count. It also points the task at the new job id before the job
        // row is inserted.
        int started = taskMapper.update(new LambdaUpdateWrapper<AsyncTaskEntity>()
                .set(AsyncTaskEntity::getTaskStatus, HANDLING)
                .set(AsyncTaskEntity::getTaskJobId, taskJobInsertReq.getTaskJobId())
                .eq(AsyncTaskEntity::getAsyncTaskId, taskJobInsertReq.getTaskId())
                .eq(AsyncTaskEntity::getTaskStatus, WAIT));
        if (started < 1) {
            return null;
        }
        AsyncTaskJobEntity job = new AsyncTaskJobEntity();
        BeanUtils.copyProperties(taskJobInsertReq, job);
        jobMapper.insert(job);
        // Only the content column is re-read. The returned value object carries nothing but that
        // content.
        AsyncTaskEntity task = taskMapper.selectOne(new LambdaQueryWrapper<AsyncTaskEntity>()
                .select(AsyncTaskEntity::getTaskContent)
                .eq(AsyncTaskEntity::getAsyncTaskId, taskJobInsertReq.getTaskId()));
        return new AsyncTaskJobVO().setTaskContent(task.getTaskContent());
    }

    /**
     * A count below 0 (-1, unset) keeps the stored one.
     */
    @Override
    public void updateJobProcess(AsyncJobProcessReq taskJobProcessReq) {
        // Example: total 100 and current -1 writes only the total. The remark is written
        // unconditionally, so a null remark clears the stored one.
        jobMapper.update(new LambdaUpdateWrapper<AsyncTaskJobEntity>()
                .set(taskJobProcessReq.getTotalProcess() >= 0, AsyncTaskJobEntity::getTotalProcess, taskJobProcessReq.getTotalProcess())
                .set(taskJobProcessReq.getCurrentProcess() >= 0, AsyncTaskJobEntity::getCurrentProcess, taskJobProcessReq.getCurrentProcess())
                .set(taskJobProcessReq.getSuccessCount() >= 0, AsyncTaskJobEntity::getSuccessCount, taskJobProcessReq.getSuccessCount())
                .set(taskJobProcessReq.getFailureCount() >= 0, AsyncTaskJobEntity::getFailureCount, taskJobProcessReq.getFailureCount())
                .set(AsyncTaskJobEntity::getProcessRemark, taskJobProcessReq.getProcessRemark())
                .eq(AsyncTaskJobEntity::getTaskJobId, taskJobProcessReq.getTaskJobId()));
    }

    /**
     * The job's end is also the task's: its final status, remark and result go to the task too.
     */
    @Override
    public void updateJobResult(AsyncJobCompleteReq taskJobCompleteReq) {
        // The status must be non-null: getCode on a null status throws NullPointerException before
        // either row is touched.
        Integer status = taskJobCompleteReq.getStatus().getCode();
        jobMapper.update(new LambdaUpdateWrapper<AsyncTaskJobEntity>()
                .set(AsyncTaskJobEntity::getHandleStatus, status)
                .set(AsyncTaskJobEntity::getHandleRemark, taskJobCompleteReq.getRemark())
                .set(AsyncTaskJobEntity::getHandleResult, taskJobCompleteReq.getResult())
                .set(AsyncTaskJobEntity::getEndTime, taskJobCompleteReq.getEndTime())
                .eq(AsyncTaskJobEntity::getTaskJobId, taskJobCompleteReq.getTaskJobId()));
        // The task update has no status or version condition. It overwrites whatever status the
        // task holds, whichever instance sends it.
        taskMapper.update(new LambdaUpdateWrapper<AsyncTaskEntity>()
                .set(AsyncTaskEntity::getTaskStatus, status)
                .set(AsyncTaskEntity::getHandleRemark, taskJobCompleteReq.getRemark())
                .set(AsyncTaskEntity::getHandleResult, taskJobCompleteReq.getResult())
                .set(AsyncTaskEntity::getEndTime, taskJobCompleteReq.getEndTime())
                .eq(AsyncTaskEntity::getAsyncTaskId, taskJobCompleteReq.getTaskId()));
    }

    @Override
    public void insertJobItem(AsyncJobItemInsertReq taskJobItemInsertReq) {
        // Unlike insertTask, no id, status or time is set here. The row holds only what the
        // request's same-named properties carry.
        AsyncTaskJobItemEntity item = new AsyncTaskJobItemEntity();
        BeanUtils.copyProperties(taskJobItemInsertReq, item);
        jobItemMapper.insert(item);
    }

    @Override
    public void updateJobItemResult(AsyncJobItemCompleteReq taskJobItemCompleteReq) {
        // Matched by item id alone. As in updateJobResult, a null status throws before the update.
        jobItemMapper.update(new LambdaUpdateWrapper<AsyncTaskJobItemEntity>()
                .set(AsyncTaskJobItemEntity::getHandleStatus, taskJobItemCompleteReq.getStatus().getCode())
                .set(AsyncTaskJobItemEntity::getHandleRemark, taskJobItemCompleteReq.getRemark())
                .set(AsyncTaskJobItemEntity::getHandleResult, taskJobItemCompleteReq.getResult())
                .set(AsyncTaskJobItemEntity::getEndTime, taskJobItemCompleteReq.getEndTime())
                .eq(AsyncTaskJobItemEntity::getTaskJobItemId, taskJobItemCompleteReq.getTaskJobItemId()));
    }

    /**
     * A by-name property copy. Entity fields without a same-named property on the value object are
     * left out.
     */
    private static AsyncTaskVO toTaskVO(AsyncTaskEntity task) {
        AsyncTaskVO vo = new AsyncTaskVO();
        BeanUtils.copyProperties(task, vo);
        return vo;
    }
}

/*
 * Base for asynchronous import jobs: it reads an uploaded file into the task content type and
 * queues an IMPORT task with that data. A lock keyed by the file's MD5 guards against the same
 * content being queued twice; it is taken before the file is read and released only if reading or
 * queuing fails.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileimport;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.cyralio.lite.sdk.asynctask.AsyncTasks;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.cyralio.lite.service.util.MultipartFileUtil;
import org.cyralio.lite.util.ErrUtil;

public abstract class AsyncImportTaskHandler<T> implements AsyncContentDeserializer<T>, AsyncTaskSingleHandler<T> {
    
    /** 领域代码 */
    protected final String taskDomainCode;
    
    public AsyncImportTaskHandler() {
        this(null);
    }
    
    public AsyncImportTaskHandler(String taskDomainCode) {
        this.taskDomainCode = StringUtils.isEmpty(taskDomainCode) 
                ? AsyncTaskHandler.getTaskDomainCode(getClass()) 
                : taskDomainCode;
    }
    
    @SneakyThrows
    public String addImportTask(MultipartFile file) {
        String fileMd5 = MultipartFileUtil.getMd5(file);
        // When the lock cannot be taken, the same bytes are already locked, so the call is
        // rejected before any parsing starts.
        if (!MultipartFileUtil.tryLock(fileMd5)) {
            throw ErrUtil.failure("文件已经上传过，请勿重复上传或者更新文件再上传");
        }
        try {
            T fileData = readFileData(file);
            return addImportTaskImpl(fileData);
        } catch (Throwable error) {
            MultipartFileUtil.removeLock(fileMd5);
            throw error;
        }
    }

    protected abstract T readFileData(MultipartFile file);
    
    protected String addImportTaskImpl(T fileData) {
        return AsyncTasks.task(taskDomainCode)
                .taskLockKey(taskDomainCode)
                .taskType("IMPORT")
                .taskContent(fileData)
                .addTask();
    }
}

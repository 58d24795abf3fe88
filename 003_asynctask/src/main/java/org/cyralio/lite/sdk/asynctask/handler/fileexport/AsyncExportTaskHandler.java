/*
 * Base for asynchronous export jobs: it queues an export task carrying the query parameters, and
 * when that task runs it writes the export into a temporary resource, uploads it, and records
 * either the uploaded file or a failure on the task context. Subclasses supply the writing in
 * doExport and the name in getFileName. The resource factory and the uploader are optional Spring
 * beans, each with a fallback. Inside handle the resource is first written, then read by the
 * uploader, then closed, which for the file-backed default also deletes the temporary file.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.cyralio.lite.sdk.asynctask.AsyncTasks;
import org.cyralio.lite.sdk.asynctask.export.AsyncExportFile;
import org.cyralio.lite.sdk.asynctask.export.AsyncExportFileUploader;
import org.cyralio.lite.sdk.asynctask.export.ExportFileResourceFactory;
import org.cyralio.lite.sdk.asynctask.export.ExportInputResource;
import org.cyralio.lite.sdk.asynctask.export.ExportOutputResource;
import org.cyralio.lite.sdk.asynctask.export.ExportResource;
import org.cyralio.lite.sdk.asynctask.export.ExportResourceFactory;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.cyralio.lite.service.constant.HandleStatusEnum;

public abstract class AsyncExportTaskHandler<T> implements AsyncTaskSingleHandler<T> {
    /** 领域代码 */
    protected final String taskDomainCode;
    
    @Autowired(required=false)
    protected ExportResourceFactory resourceFactory;
    
    @Autowired(required=false)
    protected AsyncExportFileUploader fileUploader;
    
    public AsyncExportTaskHandler() {
        this(null);
    }
    
    /**
     * A null or empty code falls back to one that AsyncTaskHandler.getTaskDomainCode derives from
     * the concrete subclass, which is how the no-argument constructor gets its code.
     */
    public AsyncExportTaskHandler(String taskDomainCode) {
        this.taskDomainCode = StringUtils.isEmpty(taskDomainCode) 
                ? AsyncTaskHandler.getTaskDomainCode(getClass()) 
                : taskDomainCode;
    }
    
    /**
     * Final, so every caller goes through this one method; subclasses change how tasks are queued
     * by overriding addExportTaskImpl instead.
     */
    public final String addExportTask(T queryParams) {
        return addExportTaskImpl(queryParams);
    }
    
    protected String addExportTaskImpl(T queryParams) {
        // Queues an EXPORT task in this handler's domain, reusing the domain code as the lock key
        // and the query parameters as the task content, and returns the String that addTask
        // yields.
        return AsyncTasks.task(taskDomainCode)
                .taskLockKey(taskDomainCode)
                .taskType("EXPORT")
                .taskContent(queryParams)
                .addTask();
    }

    @Override
    public void handle(AsyncTaskSingleContext<T> asyncTaskContext, T queryParams) throws Throwable {
        // try-with-resources closes the resource after the upload and also when doExport or the
        // uploader throws, so the temporary storage is released on every path.
        try (ExportResource resource = newExportResource()) {
            doExport(asyncTaskContext, queryParams, resource);
            
            asyncTaskContext.updateProcess("上传文件");
            String fileName = getFileName(asyncTaskContext, queryParams);
            // The resource is handed over as an input source only after doExport has returned, so
            // the uploader reads the complete output.
            AsyncExportFile file = uploadFile(asyncTaskContext, fileName, resource);
            // A null result, which includes the case where no uploader bean is wired, sets the
            // status to FAILURE instead of throwing; progress is still reported at the total
            // count, so the job ends with a final message either way.
            if (file == null) {
                asyncTaskContext.setHandleStatus(HandleStatusEnum.FAILURE);
                asyncTaskContext.setHandleRemark("无法上传文件");
                asyncTaskContext.updateProcess(asyncTaskContext.getTotalProcess(), "无法上传文件");
            } else {
                asyncTaskContext.setHandleResult(file);
                asyncTaskContext.updateProcess(asyncTaskContext.getTotalProcess(), "完成导出");
            }
        }
    }
    
    protected abstract void doExport(AsyncTaskSingleContext<T> asyncTaskContext, T queryParams, 
            ExportOutputResource outputResource) throws Throwable;
    protected abstract String getFileName(AsyncTaskSingleContext<T> asyncTaskContext, T queryParams);

    /**
     * Uses the injected factory when one exists, otherwise the shared file-based factory, which
     * writes into its fixed temporary folder.
     */
    protected ExportResource newExportResource() {
        ExportResourceFactory factory = resourceFactory == null ? ExportFileResourceFactory.INSTANCE : resourceFactory;
        return factory.create();
    }

    /**
     * With no uploader bean this returns null, which handle turns into a FAILURE status;
     * subclasses can override it to store the file some other way.
     */
    protected AsyncExportFile uploadFile(AsyncTaskSingleContext<T> asyncTaskContext, String fileName, 
            ExportInputResource inputResource) throws Throwable {
        return fileUploader == null ? null : fileUploader.uploadFile(asyncTaskContext, fileName, inputResource);
    }

}

/*
 * Contract for storing a finished export: given the task context, a target file name and a source
 * that can open input streams, it returns the stored file's name and URL.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;

public interface AsyncExportFileUploader {
    
    public AsyncExportFile uploadFile(AsyncTaskSingleContext<?> asyncTaskContext, String fileName, 
            ExportInputResource inputResource) throws Throwable;
}

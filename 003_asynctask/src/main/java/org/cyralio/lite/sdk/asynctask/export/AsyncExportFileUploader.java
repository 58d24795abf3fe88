/*
 * Contract for sending an exported file elsewhere: it gets the task context, a file name and
 * readable content, and returns an AsyncExportFile.
 */
package org.cyralio.lite.sdk.asynctask.export;

import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;

public interface AsyncExportFileUploader {

    AsyncExportFile uploadFile(AsyncTaskSingleContext<?> asyncTaskContext, String fileName, ExportInputResource exportResource) throws Throwable;

}

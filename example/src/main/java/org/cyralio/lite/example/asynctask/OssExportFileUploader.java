package org.cyralio.lite.example.asynctask;

import org.springframework.stereotype.Component;
import org.cyralio.lite.sdk.asynctask.export.AsyncExportFile;
import org.cyralio.lite.sdk.asynctask.export.AsyncExportFileUploader;
import org.cyralio.lite.sdk.asynctask.export.ExportInputResource;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.oss.OssClient;

/**
 * Stores export files in the object store under export/&lt;task id&gt;/&lt;file name&gt;; the file
 * URL is a download link valid for one day.
 */
@Component
public class OssExportFileUploader implements AsyncExportFileUploader {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, which is one day.
     */
    private static final long URL_TIMEOUT = 24 * 3600 * 1000L;

    private final OssClient ossClient;

    public OssExportFileUploader(OssClient ossClient) {
        this.ossClient = ossClient;
    }

    @Override
    public AsyncExportFile uploadFile(AsyncTaskSingleContext<?> asyncTaskContext, String fileName,
                                      ExportInputResource exportResource) throws Throwable {
        String uri = "export/" + asyncTaskContext.getTaskId() + "/" + fileName;
        // The upload comes first so that the link built on the next line points at an object that
        // exists.
        ossClient.uploadFile(exportResource.createInputStream(), uri);
        return new AsyncExportFile(fileName, ossClient.getDownloadUrl(uri, URL_TIMEOUT));
    }
}

/*
 * Exports a DemoTask as a small CSV. doExport writes a header and one row per step to the stream
 * that the output resource provides, and getFileName names the file after the task.
 */
package org.cyralio.lite.example.asynctask;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.export.ExportOutputResource;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.fileexport.AsyncExportTaskHandler;

/**
 * 导出: writes one CSV line per step into the export file, which the uploader (OssExportFileUploader)
 * then stores; the task result is {fileName, fileUrl}.
 */
@AsyncTaskReference(domain = DemoExportTaskHandler.DOMAIN)
public class DemoExportTaskHandler extends AsyncExportTaskHandler<DemoTask> {

    public static final String DOMAIN = "DEMO_EXPORT";

    @Override
    protected void doExport(AsyncTaskSingleContext<DemoTask> asyncTaskContext, DemoTask task,
                            ExportOutputResource outputResource) throws Throwable {
        // The total equals the step count, but this method makes no progress updates.
        asyncTaskContext.setTotalProcess(task.getSteps());
        // try-with-resources closes the stream before doExport returns, so the file is complete
        // when the caller continues.
        try (OutputStream out = outputResource.createOutputStream()) {
            out.write("name,step\n".getBytes(StandardCharsets.UTF_8));
            // steps 3 writes rows name,1 through name,3; steps 0 or less writes the header only.
            for (int i = 1; i <= task.getSteps(); i++) {
                out.write((task.getName() + "," + i + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    protected String getFileName(AsyncTaskSingleContext<DemoTask> asyncTaskContext, DemoTask task) {
        // A task named "report" gives "report.csv".
        return task.getName() + ".csv";
    }
}

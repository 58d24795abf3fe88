package org.cyralio.lite.example.asynctask;

import java.util.Map;

import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;

/**
 * 单次异步任务: reports one progress step per DemoTask step and answers a greeting; a failure
 * message then ends the task as FAILURE with that remark instead.
 */
@AsyncTaskReference(domain = DemoTaskHandler.DOMAIN)
public class DemoTaskHandler implements AsyncTaskSingleHandler<DemoTask> {

    public static final String DOMAIN = "DEMO";

    @Override
    public void handle(AsyncTaskSingleContext<DemoTask> asyncTaskContext, DemoTask task) {
        asyncTaskContext.setTotalProcess(task.getSteps());
        for (int i = 1; i <= task.getSteps(); i++) {
            asyncTaskContext.updateProcess(i, "step " + i);
        }
        if (task.getFailure() != null) {
            throw new ServiceError(task.getFailure());
        }
        asyncTaskContext.setHandleResult(Map.of("greeting", "hello " + task.getName()));
    }
}

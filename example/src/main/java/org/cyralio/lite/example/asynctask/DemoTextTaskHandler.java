/*
 * Serves the DEMO_TEXT domain as handler and content codec for DemoTask. serialize writes
 * name*steps, deserialize splits it back, and handle repeats the name steps times as the result.
 * For name "ab" and 3 steps the stored content is "ab*3" and the result is "ababab".
 */
package org.cyralio.lite.example.asynctask;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.sdk.asynctask.AsyncTaskReference;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;

/**
 * A task whose content is stored in its own text form, "name*steps", instead of JSON.
 */
@AsyncTaskReference(domain = DemoTextTaskHandler.DOMAIN)
public class DemoTextTaskHandler implements AsyncTaskSingleHandler<DemoTask>, AsyncContentSerializer,
        AsyncContentDeserializer<DemoTask> {

    public static final String DOMAIN = "DEMO_TEXT";

    @Override
    public String serialize(Object content) {
        // The cast means any content given to this codec must be a DemoTask.
        DemoTask task = (DemoTask) content;
        return task.getName() + "*" + task.getSteps();
    }

    @Override
    public DemoTask deserialize(String content) {
        // Splits at the first '*', so a name that contains '*' does not survive the round trip.
        // Without any '*' the part after it is empty, and parseInt throws NumberFormatException.
        return new DemoTask(StringUtils.substringBefore(content, "*"),
                Integer.parseInt(StringUtils.substringAfter(content, "*")), null);
    }

    @Override
    public void handle(AsyncTaskSingleContext<DemoTask> asyncTaskContext, DemoTask task) {
        asyncTaskContext.setHandleResult(StringUtils.repeat(task.getName(), task.getSteps()));
    }
}

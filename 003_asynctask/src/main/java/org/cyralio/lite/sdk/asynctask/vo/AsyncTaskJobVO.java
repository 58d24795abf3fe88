package org.cyralio.lite.sdk.asynctask.vo;

import java.io.Serializable;

/**
 * One stored job, with the content of its task for the job to deserialize. Setters return this
 * for chaining.
 */
public class AsyncTaskJobVO implements Serializable {
    private static final long serialVersionUID = 1279939632070881329L;

    /** 任务内容 */
    private String taskContent;
    public String getTaskContent() {
        return taskContent;
    }
    public AsyncTaskJobVO setTaskContent(final String taskContent) {
        this.taskContent = taskContent;
        return this;
    }
    
}

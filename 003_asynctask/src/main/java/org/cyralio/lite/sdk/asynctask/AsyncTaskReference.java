package org.cyralio.lite.sdk.asynctask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 标记所有异步处理方案
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface AsyncTaskReference {

    /**
     * 处理的任务领域代码
     *
     * @return String[]
     */
    String[] domain();

    /**
     * 处理的任务类型
     *
     * @return String
     */
    String taskType() default "";

    /**
     * 任务分片执行线程池id
     */
    String jobThreadPool() default "DEFAULT";

    /**
     * 任务项执行线程池id
     */
    String jobItemThreadPool() default "";

    /**
     * 任务锁定时间，单位：毫秒
     */
    long lockTime() default 300 * 1000;
}

/*
 * Wraps an async task handler together with the settings read from its AsyncTaskReference
 * annotation, so callers can route tasks by domain, pick executors and convert task content to and
 * from strings. The static factory of returns null when the annotation is absent; otherwise the
 * constructor records which optional interfaces the handler implements, and the factory then fills
 * domains, task type, executors and lock time. Domain matching, serialization and deserialization
 * each prefer the handler's own implementation. When the handler has none, they fall back to the
 * annotation domains, the default serializer, or JSON parsing into the handler's generic content
 * type.
 */
package org.cyralio.lite.sdk.asynctask;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.aop.support.AopUtils;
import org.cyralio.lite.common.Supportable;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.sdk.asynctask.handler.AsyncBatchTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskHandler;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.cyralio.lite.spring.SpringUtil;
import org.cyralio.lite.util.AsyncUtil;

class AsyncTaskHandlerHolder implements Supportable<String> {

    /**
     * When set, supports delegates entirely to it and the annotation domains are never consulted.
     */
    private final Supportable supportable;//不包含注解值，当handler实现了Supportable接口时生效
    private final AsyncContentSerializer serializer;
    private final AsyncContentDeserializer deserializer;
    private final AsyncTaskHandler handler;
    /**
     * Resolved only when the handler has no deserializer of its own; it stays null if the handler
     * implements neither the single nor the batch handler interface, and deserializeContent then
     * returns null.
     */
    private final Class<?> taskContentType;
    private String[] domains;//多个
    private String taskType;
    private Executor threadPool;//作业主线程
    private Executor batchThreadPool;//子项并发线程池
    private long lockTime;//锁定时长（毫秒）


    /**
     * AopUtils.getTargetClass looks past a Spring proxy so the annotation on the real handler
     * class is found; a handler without the annotation gets no holder.
     */
    public static AsyncTaskHandlerHolder of(AsyncTaskHandler handler, Map<String, Executor> executorMap) {
        final Class<?> handlerType = AopUtils.getTargetClass(handler);
        final AsyncTaskReference annotation = handlerType.getAnnotation(AsyncTaskReference.class);
        if (annotation == null) {
            return null;
        }
        final AsyncTaskHandlerHolder holder = new AsyncTaskHandlerHolder(handlerType, handler);
        holder.domains = annotation.domain();
        holder.taskType = annotation.taskType();
        holder.threadPool = getExecutor(executorMap, annotation.jobThreadPool());
        // An empty jobItemThreadPool leaves batchThreadPool null, while an empty jobThreadPool
        // still resolves to the shared executor through getExecutor.
        holder.batchThreadPool = StringUtils.isEmpty(annotation.jobItemThreadPool()) ? null :
                getExecutor(executorMap, annotation.jobItemThreadPool());
        // The lock time is floored at 180000 ms: an annotation value of 60000 becomes 180000,
        // while 600000 is kept as is.
        holder.lockTime = Math.max(annotation.lockTime(), 3 * 60 * 1000L); //默认最少三分钟
        return holder;
    }

    /**
     * Falls back to AsyncUtil's shared executor when the map is empty, the key is empty, the key
     * equals DEFAULT in any letter case, or no executor is registered under the key.
     */
    private static Executor getExecutor(Map<String, Executor> executorMap, String key) {
        if (CollUtil.isEmpty(executorMap) || StringUtils.isEmpty(key)
                || StringUtils.equalsIgnoreCase(key, "DEFAULT")) {
            return AsyncUtil.getExecutor();
        }
        final Executor executor = executorMap.get(key);
        return executor == null ? AsyncUtil.getExecutor() : executor;
    }

    /**
     * Reads the first type argument the handler class binds for the handler interface; the
     * single-handler check comes first, so a class implementing both interfaces uses the
     * single-handler type.
     */
    private static Class<?> getTaskContentType(Class<?> handlerType) {
        if (AsyncTaskSingleHandler.class.isAssignableFrom(handlerType)) {
            return SpringUtil.getGenericType(handlerType, AsyncTaskSingleHandler.class, 0);
        }
        if (AsyncBatchTaskHandler.class.isAssignableFrom(handlerType)) {
            return SpringUtil.getGenericType(handlerType, AsyncBatchTaskHandler.class, 0);
        }
        return null;
    }

    private AsyncTaskHandlerHolder(Class<?> handlerType, AsyncTaskHandler handler) {
        this.handler = handler;
        this.supportable = handler instanceof Supportable ? (Supportable) handler : null;
        this.serializer = handler instanceof AsyncContentSerializer ? (AsyncContentSerializer) handler : null;
        this.deserializer = handler instanceof AsyncContentDeserializer ? (AsyncContentDeserializer) handler : null;
        // The deserializer must be assigned before this line, because the content type is only
        // looked up when no custom deserializer exists.
        this.taskContentType = this.deserializer == null ? getTaskContentType(handlerType) : null;
    }

    @Override
    public boolean supports(String domain) {
        if (supportable != null) {
            return supportable.supports(domain);
        }
        // Without a Supportable handler, only a case-insensitive match against the annotation
        // domains counts, so an empty or null domain list matches nothing.
        if (domains != null && domains.length > 0) {
            for (String d : domains) {
                if (StringUtils.equalsIgnoreCase(d, domain)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 序列化任务内容
     *
     * @param taskContent 任务内容
     * @return 序列化后的字符串内容
     */
    public String serializeContent(Object taskContent) {
        // Null content stays null and is never passed to either serializer.
        if (taskContent == null) {
            return null;
        }
        if (serializer != null) {
            return serializer.serialize(taskContent);
        }
        return AsyncContentSerializer.defaultSerialize(taskContent);
    }

    /**
     * 反序列化任务内容
     *
     * @param taskContent 序列化后的字符串内容
     * @return 任务内容
     */
    public Object deserializeContent(String taskContent) {
        // Both null and empty strings yield null content, before any deserializer is consulted.
        if (StringUtils.isEmpty(taskContent)) {
            return null;
        }
        if (deserializer != null) {
            return deserializer.deserialize(taskContent);
        }
        if (taskContentType == null) {
            return null;
        }
        // String-typed content is returned unchanged instead of going through JSON parsing.
        if (taskContentType == String.class) {
            return taskContent;
        }
        return JSON.parseObject(taskContent, taskContentType);
    }

    public Supportable getSupportable() {
        return supportable;
    }

    public AsyncContentSerializer getSerializer() {
        return serializer;
    }

    public AsyncContentDeserializer getDeserializer() {
        return deserializer;
    }

    public AsyncTaskHandler getHandler() {
        return handler;
    }

    public Class<?> getTaskContentType() {
        return taskContentType;
    }

    public String[] getDomains() {
        return domains;
    }

    public String getTaskType() {
        return taskType;
    }

    public Executor getThreadPool() {
        return threadPool;
    }

    public Executor getBatchThreadPool() {
        return batchThreadPool;
    }

    public long getLockTime() {
        return lockTime;
    }

}

/*
 * Wraps a task listener so it only receives events for the domains it accepts, and so that
 * exceptions it throws are logged instead of reaching the caller. Domain filtering uses the
 * listener's own Supportable implementation first, then the AsyncTaskReference domains, and
 * otherwise accepts every domain. Each event method checks supports against the context's domain
 * code before forwarding the event.
 */
package org.cyralio.lite.sdk.asynctask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.cyralio.lite.common.Supportable;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.cyralio.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.cyralio.lite.service.constant.HandleStatusEnum;

class AsyncTaskListenerHolder implements Supportable<String>, AsyncTaskListener {

    private static final Logger log = LoggerFactory.getLogger(AsyncTaskListenerHolder.class);

    private final AsyncTaskListener listener;
    private final Supportable supportable;//不包含注解值，当listener实现了Supportable接口时生效
    private String[] domains;//多个

    /**
     * Unlike the handler holder, a missing annotation still yields a holder, which then receives
     * events for all domains.
     */
    public static AsyncTaskListenerHolder of(AsyncTaskListener listener) {
        final AsyncTaskListenerHolder holder = new AsyncTaskListenerHolder(listener);
        // The target class is used so that the annotation on a proxied listener is found.
        final Class<?> consumerType = AopUtils.getTargetClass(listener);
        final AsyncTaskReference annotation = consumerType.getAnnotation(AsyncTaskReference.class);
        if (annotation != null) {
            holder.domains = annotation.domain();
        }
        return holder;
    }

    private AsyncTaskListenerHolder(AsyncTaskListener listener) {
        this.listener = listener;
        this.supportable = listener instanceof Supportable ? (Supportable) listener : null;
    }

    @Override
    public boolean supports(String domain) {
        if (supportable != null) {
            // A listener implementing Supportable decides alone; annotation domains are ignored.
            return supportable.supports(domain);
        }
        if (domains != null && domains.length > 0) {
            for (String d : domains) {
                if (StringUtils.equalsIgnoreCase(d, domain)) {
                    return true;
                }
            }
            // A non-empty domain list with no case-insensitive match rejects the domain; a null or
            // empty list falls through and accepts.
            return false;
        }
        return true;//domain为空表示全部接收
    }

    @Override
    public void onStart(AsyncTaskContext<?> context) {
        if (!supports(context.getTaskDomainCode())) {
            return;
        }
        try {
            listener.onStart(context);
        } catch (Throwable e) {
            log.error("AsyncTaskListener-onStart error:" + context.getTaskId(), e);
        }
    }

    @Override
    public void onProcess(AsyncTaskContext<?> context, int totalProcess, int currentProcess, int successCount, int failureCount) {
        if (!supports(context.getTaskDomainCode())) {
            return;
        }
        try {
            listener.onProcess(context, totalProcess, currentProcess, successCount, failureCount);
        } catch (Throwable e) {
            log.error("AsyncTaskListener-onProcess error:" + context.getTaskId(), e);
        }
    }

    @Override
    public void onCompleted(AsyncTaskContext<?> context, HandleStatusEnum status) {
        if (!supports(context.getTaskDomainCode())) {
            return;
        }
        try {
            listener.onCompleted(context, status);
        } catch (Throwable e) {
            log.error("AsyncTaskListener-onCompleted error:" + context.getTaskId(), e);
        }
    }

    public AsyncTaskListener getListener() {
        return listener;
    }

    public Supportable getSupportable() {
        return supportable;
    }

    public String[] getDomains() {
        return domains;
    }

}

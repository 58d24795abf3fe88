package org.cyralio.lite.service.starter.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.cyralio.lite.service.data.event.NoRepeatEvent;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 应用事件切面: an @EventListener method handles a NoRepeatEvent once per event id, and a repeat
 * of that id is skipped. The latest MAX_EVENT_IDS ids are remembered; an id whose handling threw
 * may be handled again.
 */
@Aspect
public class ApplicationEventAopInterceptor {

    private static final int MAX_EVENT_IDS = 10000;

    private final Map<String, Boolean> handledEvents = Collections.synchronizedMap(new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > MAX_EVENT_IDS;
        }
    });

    @Around("@annotation(org.springframework.context.event.EventListener)")
    public Object execute(ProceedingJoinPoint joinPoint) throws Throwable {
        String key = eventKey(joinPoint);
        if (key == null) {
            return joinPoint.proceed();
        }
        if (handledEvents.putIfAbsent(key, Boolean.TRUE) != null) {
            SafeLogUtil.log.info("忽略重复事件:{}", key);
            return null;
        }
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            handledEvents.remove(key);
            throw e;
        }
    }

    /**
     * 监听方法加事件ID; null when no argument is a NoRepeatEvent with an id.
     */
    private String eventKey(ProceedingJoinPoint joinPoint) {
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof NoRepeatEvent event && StringUtils.isNotEmpty(event.getEventId())) {
                return joinPoint.getSignature().toLongString() + "#" + event.getEventId();
            }
        }
        return null;
    }
}

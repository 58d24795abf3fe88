/*
 * Around advice on every method of a class annotated @RestController or @Controller. It times the
 * call and, whether the call returns or throws, logs the target's class name, method name and
 * elapsed milliseconds at the level named in the properties. When the logger has that level
 * disabled, the call proceeds with no timing.
 */
package org.cyralio.lite.service.starter.logger;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ClassUtils;
import org.cyralio.lite.service.starter.property.VillageSpringProperties;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 接口日志: logs the controller method a request ran and its time, at the level of
 * village.log.level.
 */
@Aspect
public class RequestLogInterceptor {

    @Autowired
    private VillageSpringProperties properties;

    @Pointcut("@within(org.springframework.web.bind.annotation.RestController)||@within(org.springframework.stereotype.Controller)")
    private void pointcut() {
    }

    @Around("pointcut()")
    public Object execute(ProceedingJoinPoint joinPoint) throws Throwable {
        // The configured name is upper-cased before Level.valueOf, so "info" maps to INFO. A name
        // that matches no Level, or a null name, makes valueOf throw before the controller runs.
        Level level = Level.valueOf(StringUtils.upperCase(properties.getLog().getLevel()));
        if (!SafeLogUtil.log.isEnabledForLevel(level)) {
            return joinPoint.proceed();
        }
        long start = System.currentTimeMillis();
        try {
            return joinPoint.proceed();
        } finally {
            // Logging sits in finally so a call that throws is logged too. getUserClass strips a
            // CGLIB proxy subclass, so the controller's own class name is shown.
            SafeLogUtil.log.atLevel(level).log("接口 {}.{} {}ms",
                    ClassUtils.getUserClass(joinPoint.getTarget()).getSimpleName(),
                    joinPoint.getSignature().getName(), System.currentTimeMillis() - start);
        }
    }

}

package org.cyralio.lite.spring;

import java.util.Collections;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;

/**
 * Static access to the running application context. The starter hands the context over through
 * setApplicationContext; until then no bean is reachable.
 */
public class SpringUtil {

    private static volatile ApplicationContext applicationContext;

    private SpringUtil() {
    }

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * Null until a running application has handed its context over.
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Never null: without a context the map is empty.
     */
    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        ApplicationContext context = applicationContext;
        return context == null ? Collections.emptyMap() : context.getBeansOfType(type);
    }

    /**
     * Type argument index of genericSuper as implemented by type, looked up through superclasses
     * and interfaces. For example, X extends AbstractHandler&lt;Q&gt; with
     * AbstractHandler&lt;T&gt; implements Handler&lt;T&gt; gives Q for (X, Handler, 0). Null when
     * the argument cannot be resolved, e.g. for a raw implementation.
     */
    public static Class<?> getGenericType(Class<?> type, Class<?> genericSuper, int index) {
        return ResolvableType.forClass(type).as(genericSuper).getGeneric(index).resolve();
    }
}

package org.cyralio.lite.common.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * <p>类与反射工具类</p>
 */
public class ClassUtil {

    /**
     * The method's annotation first (method may be null), then those of the class hierarchy as
     * getAllAnnotations(Class, Class) lists them. Never null.
     */
    public static <A extends Annotation> List<A> getAllAnnotations(Class<?> type, Method method, Class<A> annotationType) {
        List<A> result = new ArrayList<>();
        if (method != null) {
            A a = method.getAnnotation(annotationType);
            if (a != null) result.add(a);
        }
        addAllAnnotations(result, type, annotationType);
        return result;
    }

    /**
     * Annotations declared on the class, then on each superclass, then on each interface, nearest
     * first. Never null.
     */
    public static <A extends Annotation> List<A> getAllAnnotations(Class<?> type, Class<A> annotationType) {
        List<A> result = new ArrayList<>();
        addAllAnnotations(result, type, annotationType);
        return result;
    }

    private static <A extends Annotation> void addAllAnnotations(List<A> result, Class<?> type, Class<A> annotationType) {
        if (type == null) return;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            A a = c.getDeclaredAnnotation(annotationType);
            if (a != null) result.add(a);
        }
        for (Class<?> c : ClassUtils.getAllInterfaces(type)) {
            A a = c.getDeclaredAnnotation(annotationType);
            if (a != null) result.add(a);
        }
    }

    /**
     * Calls the object's clone method, which may be non-public. The class must override
     * Object#clone.
     */
    public static Object cloneObj(Object obj) {
        if (obj == null) return null;
        Method method = ReflectionUtils.findMethod(obj.getClass(), "clone");
        ReflectionUtils.makeAccessible(method);
        return ReflectionUtils.invokeMethod(method, obj);
    }

    /**
     * The no-argument method of that name, declared in the class or a superclass, made accessible.
     * Null when there is none or it cannot be made accessible (e.g. a JDK-internal method on
     * JDK 17+).
     */
    public static Method getMethod(Class<?> type, String name) {
        Method method = ReflectionUtils.findMethod(type, name);
        return method != null && method.trySetAccessible() ? method : null;
    }
}

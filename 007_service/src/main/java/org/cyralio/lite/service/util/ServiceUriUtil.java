package org.cyralio.lite.service.util;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 接口uri工具
 */
public class ServiceUriUtil {

    private ServiceUriUtil() {
    }

    /**
     * The uri of a handler method: the first path of the class-level @RequestMapping joined with
     * the first path of the method-level mapping (@GetMapping and the other composed mappings
     * included), e.g. "/user" + "get" gives "/user/get". Always starts with "/".
     *
     * @param clazz  handler class
     * @param method handler method
     * @return uri path
     */
    public static String getUriPath(Class<?> clazz, Method method) {
        String classPath = firstPath(AnnotatedElementUtils.findMergedAnnotation(clazz, RequestMapping.class));
        String methodPath = firstPath(AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class));
        return joinPath(joinPath("", classPath), methodPath);
    }

    private static String firstPath(RequestMapping mapping) {
        return mapping == null || mapping.path().length == 0 ? "" : mapping.path()[0];
    }

    private static String joinPath(String base, String path) {
        String result = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        if (!path.isEmpty()) {
            result = path.startsWith("/") ? result + path : result + "/" + path;
        }
        return result.isEmpty() ? "/" : result;
    }
}

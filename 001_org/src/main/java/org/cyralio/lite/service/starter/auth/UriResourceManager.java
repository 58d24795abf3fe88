package org.cyralio.lite.service.starter.auth;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.cyralio.lite.service.auth.UriResource;

/**
 * Builds and caches the UriResource of a handler method, per handler class and method.
 */
class UriResourceManager {

	private static final Map<HandlerKey, UriResource> RESOURCES = new ConcurrentHashMap<>();

	private UriResourceManager() {
	}

	/**
	 * Null when the called controller method is not a request mapping.
	 */
	static UriResource get(ProceedingJoinPoint joinPoint) {
		Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
		if (!AnnotatedElementUtils.hasAnnotation(method, RequestMapping.class)) {
			return null;
		}
		Class<?> clazz = ClassUtils.getUserClass(joinPoint.getTarget());
		return RESOURCES.computeIfAbsent(new HandlerKey(clazz, method), k -> new InnerUriResource(k.clazz(), k.method()));
	}

	private record HandlerKey(Class<?> clazz, Method method) {
	}
}

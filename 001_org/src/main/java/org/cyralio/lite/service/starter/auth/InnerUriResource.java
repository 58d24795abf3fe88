/*
 * Builds the UriResource entry for one controller method by reading annotations from the method
 * and its declaring class. The constructor sets the URI key, class and method names, and then
 * fills REST module tags, authentication requirements and authority settings in that order. In the
 * authentication and resource steps, values from the method take precedence. Class values only
 * fill what the method left empty.
 */
package org.cyralio.lite.service.starter.auth;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.data.Ternary;
import org.cyralio.lite.common.util.ClassUtil;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.service.annotation.AuthResource;
import org.cyralio.lite.service.annotation.AuthenticationIgnored;
import org.cyralio.lite.service.annotation.AuthenticationRequired;
import org.cyralio.lite.service.annotation.RestModel;
import org.cyralio.lite.service.auth.UriResource;
import org.cyralio.lite.service.util.ServiceUriUtil;

class InnerUriResource extends UriResource {

	private static final long serialVersionUID = 4469250917205636137L;

	/**
	 * setKey must run before fillAuthResource, which uses getKey() as the resource name when only
	 * the class has AuthResource.
	 */
	InnerUriResource(Class<?> clazz, Method method) {
		setKey(ServiceUriUtil.getUriPath(clazz, method));
		this.setClassName(clazz.getName());
		this.setMethodName(method.getName());
		fillRestTags(clazz, method);
		fillAuthentication(clazz, method);
		fillAuthResource(clazz, method);
	}

	/**
	 * Any RestModel found for the class or method marks the resource as a REST model API. Their
	 * module values are merged in first-seen order without duplicates, and restModules stays unset
	 * if the merged set is empty.
	 */
	private void fillRestTags(Class<?> clazz, Method method) {
		List<RestModel> models = ClassUtil.getAllAnnotations(clazz, method, RestModel.class);
		if (CollUtil.isNotEmpty(models)) {
			this.restModelApi = true;
			Set<String> restModels = new LinkedHashSet<>();
			for (RestModel m : models) {
				CollUtil.addAll(restModels, m.module(), true);
			}
			if (!restModels.isEmpty()) {
				this.setRestModules(restModels);
			}
		}
	}

	/**
	 * AuthenticationIgnored on the method disables authentication outright. On the class it only
	 * counts when the method has no AuthenticationRequired of its own.
	 */
	private void fillAuthentication(Class<?> clazz, Method method) {
		AuthenticationRequired required = null;
		if (method != null) {
			if (method.getAnnotation(AuthenticationIgnored.class) != null) {
				return;
			}
			required = method.getAnnotation(AuthenticationRequired.class);
		}
		if (required == null && clazz.getAnnotation(AuthenticationIgnored.class) != null) {
			return;
		}
		if (required != null) {
			authenticationRequired(required);
		}
		// Class-level requirements are applied after the method's. With method tags {a} and class
		// tags {b} the result is {a}; with empty method tags it is {b}.
		List<AuthenticationRequired> requireds = ClassUtil.getAllAnnotations(clazz, AuthenticationRequired.class);
		for (AuthenticationRequired r : requireds) {
			authenticationRequired(r);
		}
	}

	/**
	 * Each call turns authentication on, but tags are copied only while none are set yet. So the
	 * first annotation with non-empty tags decides them.
	 */
	private void authenticationRequired(AuthenticationRequired required) {
		this.setRequiredAuthentication(true);
		if (CollUtil.isEmpty(this.authenticationTags) && CollUtil.isNotEmpty(required.value())) {
			super.setAuthenticationTags(CollUtil.newSet(required.value()));
		}
	}

	/**
	 * Returns early when neither the class nor the method carries AuthResource, leaving the
	 * resource name and authority fields unset.
	 */
	private void fillAuthResource(Class<?> clazz, Method method) {
		AuthResource parentResource = clazz.getAnnotation(AuthResource.class);
		AuthResource resource = method == null ? null : method.getAnnotation(AuthResource.class);
		if (resource == null && parentResource == null) {
			return;
		}
		// With only a class annotation the URI key becomes the name. Otherwise the method
		// annotation's name is used, falling back to its value when the name is empty.
		this.setResourceName(resource == null ? this.getKey()
				: StringUtils.defaultIfEmpty(resource.name(), resource.value()));
		Ternary required = Ternary.DEFAULT;
		if (resource != null) {
			if (CollUtil.isNotEmpty(resource.propertyAuthorities())) {
				this.setPropertyAuthorities(CollUtil.newSet(resource.propertyAuthorities()));
			}
			if (CollUtil.isNotEmpty(resource.tags())) {
				this.setAuthorityTags(CollUtil.newSet(resource.tags()));
			}
			required = resource.required();
		}
		// Property authorities and tags are taken from the class only while still empty. required
		// is taken from the class when the method's is Ternary.DEFAULT or the method has no
		// annotation.
		if (parentResource != null) {
			if (CollUtil.isEmpty(propertyAuthorities) && CollUtil.isNotEmpty(parentResource.propertyAuthorities())) {
				this.setPropertyAuthorities(CollUtil.newSet(parentResource.propertyAuthorities()));
			}
			if (CollUtil.isEmpty(this.authorityTags) && CollUtil.isNotEmpty(parentResource.tags())) {
				this.setAuthorityTags(CollUtil.newSet(parentResource.tags()));
			}
			if (Ternary.isDefault(required)) {
				required = parentResource.required();
			}
		}
		this.setRequiredAuthority(Ternary.of(true, required));
	}
}

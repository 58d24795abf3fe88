/*
 * Describes one protected resource: its key, class and method, whether it needs authentication or
 * authority, its REST model modules, and sets of property authorities and tags. Getters are public
 * but setters are protected, so only subclasses or classes in the same package can fill it in. The
 * set fields start as immutable empty sets, and the contains helpers test membership in them
 * through CollUtil.
 */
package org.cyralio.lite.service.auth;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import org.cyralio.lite.common.util.CollUtil;

/**
 * Resource Property
 *
 */
public class UriResource implements Serializable {

    private static final long serialVersionUID = 4117537284962869204L;

    protected String key;
    protected String className;
    protected String methodName;
    /**
     * Both flags start false, so a fresh resource requires neither authentication nor authority.
     */
    protected boolean requiredAuthentication = false;
    protected boolean requiredAuthority = false;
    protected String resourceName;
    /**
     * This field has no initializer, so it is false until setRestModelApi is called.
     */
    protected boolean restModelApi;
    /**
     * Collections.emptySet() is immutable, so callers must replace the whole set through a setter
     * instead of adding to it.
     */
    protected Set<String> restModules = Collections.emptySet();
    protected Set<String> propertyAuthorities = Collections.emptySet();
    protected Set<String> authenticationTags = Collections.emptySet();
    protected Set<String> authorityTags = Collections.emptySet();

    /**
     * Checks whether module is in restModules; with the default empty set this is false for any
     * module.
     */
    public boolean containsRestModel(String module) {
        return CollUtil.contains(restModules, module);
    }

    public boolean containsPropertyAuthority(String key) {
        return CollUtil.contains(propertyAuthorities, key);
    }

    public boolean containsAuthenticationTag(String key) {
        return CollUtil.contains(authenticationTags, key);
    }

    /**
     * The same membership check, made against authorityTags.
     */
    public boolean containsAuthorityTags(String key) {
        return CollUtil.contains(authorityTags, key);
    }

    public String getKey() {
        return key;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean isRequiredAuthentication() {
        return requiredAuthentication;
    }

    public boolean isRequiredAuthority() {
        return requiredAuthority;
    }

    public String getResourceName() {
        return resourceName;
    }

    public boolean isRestModelApi() {
        return restModelApi;
    }

    public Set<String> getRestModules() {
        return restModules;
    }

    public Set<String> getPropertyAuthorities() {
        return propertyAuthorities;
    }

    public Set<String> getAuthenticationTags() {
        return authenticationTags;
    }

    public Set<String> getAuthorityTags() {
        return authorityTags;
    }

    protected void setKey(final String key) {
        this.key = key;
    }

    protected void setClassName(final String className) {
        this.className = className;
    }

    protected void setMethodName(final String methodName) {
        this.methodName = methodName;
    }

    protected void setRequiredAuthentication(final boolean requiredAuthentication) {
        this.requiredAuthentication = requiredAuthentication;
    }

    protected void setRequiredAuthority(final boolean requiredAuthority) {
        this.requiredAuthority = requiredAuthority;
    }

    protected void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    protected void setRestModelApi(final boolean restModelApi) {
        this.restModelApi = restModelApi;
    }

    /**
     * Stores the given set reference directly; passing null replaces the empty default.
     */
    protected void setRestModules(final Set<String> restModules) {
        this.restModules = restModules;
    }

    protected void setPropertyAuthorities(final Set<String> propertyAuthorities) {
        this.propertyAuthorities = propertyAuthorities;
    }

    protected void setAuthenticationTags(final Set<String> authenticationTags) {
        this.authenticationTags = authenticationTags;
    }

    protected void setAuthorityTags(final Set<String> authorityTags) {
        this.authorityTags = authorityTags;
    }

}

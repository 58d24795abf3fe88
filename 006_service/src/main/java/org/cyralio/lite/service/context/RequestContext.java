/*
 * Holds one request's method, URI, client IP, device and raw request object in a per-thread slot,
 * along with service names, a resolved URI resource and a one-shot filter flag. The static
 * current* helpers return an empty string when the thread has no context, while current() falls
 * back to a shared context built from null arguments. Subclasses supply parameter and attribute
 * access, and tryGetParam walks several names through getParam.
 */
package org.cyralio.lite.service.context;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.Nullable;
import org.cyralio.lite.common.thread.OnceRequestContext;
import org.cyralio.lite.common.thread.ThreadContext;
import org.cyralio.lite.service.auth.UriResource;

public abstract class RequestContext implements OnceRequestContext {
    /**
     * Filled only through set; each static reader below handles the unset case itself.
     */
    private static final ThreadContext<RequestContext> THREAD_CONTEXT = new ThreadContext<>();
    /**
     * One instance shared by every thread through current(), so calling setService, setUriResource
     * or tryFilter on it affects all callers that fall back to it.
     */
    private static final StandardRequestContext NONE_CONTEXT = new StandardRequestContext(null, null, null, null, null);

    public static String currentAddressIp() {
        RequestContext context = THREAD_CONTEXT.get();
        return context == null ? "" : context.getAddressIp();
    }

    public static String currentDevice() {
        RequestContext context = THREAD_CONTEXT.get();
        return context == null ? "" : context.getDevice();
    }

    public static String currentUri() {
        RequestContext context = THREAD_CONTEXT.get();
        return context == null ? "" : context.getUri();
    }

    public static RequestContext set(RequestContext context) {
        return THREAD_CONTEXT.set(context);
    }

    public static RequestContext current() {
        // Passes NONE_CONTEXT as the default, so callers get the fallback instead of null.
        return THREAD_CONTEXT.get(NONE_CONTEXT);
    }

    protected final Object rawRequest;
    protected final String method;
    protected final String uri;
    protected final String addressIp;
    protected final String device;

    protected String rootService;
    protected String serviceName;

    /**
     * Starts false and is switched on by the first tryFilter call.
     */
    protected boolean filtered = false;
    protected UriResource uriResource;

    public RequestContext(Object rawRequest, String method, String uri, String addressIp, String device) {
        this.rawRequest = rawRequest;
        // Null strings become empty, so the getters for method, URI, IP and device never return
        // null.
        this.method = StringUtils.defaultString(method);
        this.uri = StringUtils.defaultString(uri);
        this.addressIp = StringUtils.defaultString(addressIp);
        this.device = StringUtils.defaultString(device);
    }

    public void setService(String rootService, String serviceName) {
        this.rootService = rootService;
        this.serviceName = serviceName;
    }

    /**
     * Returns true only on the first call for an instance; the first call returns true and every
     * later call returns false.
     */
    public boolean tryFilter() {
        if (filtered) {
            return false;
        }
        filtered = true;
        return true;
    }

    @Nullable
    public Object rawRequest() {
        return rawRequest;
    }

    /**
     * Returns the first non-empty value in the given order: with names a and b, a empty and b set,
     * b's value comes back. A null or empty name list, or all values empty, gives null.
     */
    public String tryGetParam(String... nameList) {
        if (nameList != null && nameList.length > 0) {
            for (String name : nameList) {
                String value = getParam(name);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * 请求属性
     */
    public abstract String getParam(String name);

    public abstract Object getAttribute(String name);

    public abstract void setAttribute(String name, Object value);

    public Object getRawRequest() {
        return rawRequest;
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public String getAddressIp() {
        return addressIp;
    }

    public String getDevice() {
        return device;
    }

    public String getRootService() {
        return rootService;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public UriResource getUriResource() {
        return uriResource;
    }

    public void setUriResource(UriResource uriResource) {
        this.uriResource = uriResource;
    }

    /**
     * Null until a URI resource has been set.
     */
    public String resourceName() {
        if (uriResource == null) {
            return null;
        }
        return uriResource.getResourceName();
    }
}

/*
 * Resolves a named parameter from an HTTP request by trying headers, then cookies, then the query
 * string, and leaves each of the three lookups to subclasses.
 */
package org.cyralio.lite.service.context;

import org.apache.commons.lang3.StringUtils;

public abstract class HttpRequestContext extends RequestContext {
    public HttpRequestContext(Object rawRequest, String method, String uri, String addressIp, String device) {
        super(rawRequest, method, uri, addressIp, device);
    }

    @Override
    public String getParam(String name) {
        // A header wins over a cookie or query parameter of the same name; an empty header or
        // cookie value is treated as absent and falls through.
        String header = getHeader(name);
        if (StringUtils.isNotEmpty(header)) {
            return header;
        }
        String cookie = getCookie(name);
        if (StringUtils.isNotEmpty(cookie)) {
            return cookie;
        }
        // Returned as is, so null or an empty string can come back.
        return getQueryParam(name);
    }

    public abstract String getQueryParam(String name);

    public abstract String getHeader(String name);

    public abstract String getCookie(String name);
}

package org.cyralio.lite.service.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain in-memory context for work outside an HTTP request (jobs, MQ consumers, tests), and the
 * placeholder RequestContext.current() answers when no context is bound. It has no params;
 * attributes live in a map, where a null value removes the entry.
 */
public class StandardRequestContext extends RequestContext {

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public StandardRequestContext(Object rawRequest, String method, String uri, String addressIp, String device) {
        super(rawRequest, method, uri, addressIp, device);
    }

    @Override
    public String getParam(String name) {
        return null;
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }
}

/*
 * Describes one group of API documentation: a group name, a base package and an optional version
 * fixed at construction, plus global headers and servers added through chained calls that each
 * return the same instance.
 */
package org.cyralio.lite.service;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ApiDoc {
    public static final String DEFAULT_GROUP = "default";
    private final String version;
    private final String groupName;
    private final String basePackage;

    /**
     * Both maps stay null until the first header or server is added; as LinkedHashMaps they keep
     * insertion order, and a repeated key replaces the earlier value in place.
     */
    private Map<String, ApiParameter> globalHeaders;
    private Map<String, String> servers;

    /**
     * Uses the group name DEFAULT_GROUP and leaves the version null.
     */
    public static ApiDoc of(String basePackage) {
        return new ApiDoc(DEFAULT_GROUP, basePackage, null);
    }

    public static ApiDoc of(String groupName, String basePackage) {
        return new ApiDoc(groupName, basePackage, null);
    }

    public static ApiDoc of(String groupName, String basePackage, String version) {
        return new ApiDoc(groupName, basePackage, version);
    }

    public ApiDoc(String groupName, String basePackage, String version) {
        this.version = version;
        this.groupName = groupName;
        this.basePackage = basePackage;
    }

    public ApiDoc globalHeader(String header, String description) {
        return globalHeader(header, description, null);
    }

    public ApiDoc globalHeader(String header, String description, String defaultValue) {
        if (globalHeaders == null) {
            globalHeaders = new LinkedHashMap<>();
        }
        // The header name is stored both as the map key and inside the ApiParameter.
        globalHeaders.put(header, new ApiParameter(header, description, defaultValue));
        return this;
    }

    public ApiDoc server(String name, String url) {
        if (servers == null) {
            servers = new LinkedHashMap<>();
        }
        servers.put(name, url);
        return this;
    }

    public String getVersion() {
        return this.version;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getBasePackage() {
        return this.basePackage;
    }

    /**
     * Returns the live map itself, or null when no header was ever added; getServers behaves the
     * same way.
     */
    public Map<String, ApiParameter> getGlobalHeaders() {
        return globalHeaders;
    }

    public Map<String, String> getServers() {
        return servers;
    }

    /**
     * Immutable name, description and default value of one header; the default may be null.
     */
    public static class ApiParameter {
        private final String name;
        private final String description;
        private final String defaultValue;

        public ApiParameter(String name, String description, String defaultValue) {
            this.name = name;
            this.description = description;
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }
    }
}

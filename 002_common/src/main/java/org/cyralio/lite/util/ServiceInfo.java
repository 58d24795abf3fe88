package org.cyralio.lite.util;

import org.cyralio.lite.common.util.IdUtil;
import org.cyralio.lite.spring.SpringUtil;
import org.springframework.context.ApplicationContext;

/**
 * 当前运行服务的信息
 */
public class ServiceInfo {

    /**
     * Made once per class loading, so each running instance has its own id.
     */
    private static final String SERVER_ID = IdUtil.next();

    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

    private ServiceInfo() {
    }

    public static String serverId() {
        return SERVER_ID;
    }

    /**
     * spring.application.name of the running application; null before the context is handed over
     * or when the property is not set.
     */
    public static String serviceName() {
        ApplicationContext context = SpringUtil.getApplicationContext();
        return context == null ? null : context.getEnvironment().getProperty("spring.application.name");
    }

    /**
     * True when the application runs with Spring Boot's debug property (debug=true or --debug),
     * read the way Spring Boot reads it: present and not "false".
     */
    public static boolean isDebugMode() {
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context == null || !context.getEnvironment().containsProperty("debug")) {
            return false;
        }
        return !"false".equalsIgnoreCase(context.getEnvironment().getProperty("debug"));
    }

    public static int availableProcessors() {
        return AVAILABLE_PROCESSORS;
    }
}

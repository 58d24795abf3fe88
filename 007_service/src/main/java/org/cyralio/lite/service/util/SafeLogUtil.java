package org.cyralio.lite.service.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具: the framework's shared logger and a logger per class.
 */
public class SafeLogUtil {

    /**
     * 框架公共日志
     */
    public static final Logger log = LoggerFactory.getLogger(SafeLogUtil.class);

    private SafeLogUtil() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}

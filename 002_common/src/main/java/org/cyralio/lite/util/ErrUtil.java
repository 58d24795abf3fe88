package org.cyralio.lite.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.cyralio.lite.common.data.result.ServiceError;

/**
 * 异常构建工具
 */
public class ErrUtil {

    /**
     * HTTP 401: the caller is not authenticated.
     */
    private static final int UN_AUTHENTICATION_STATUS = 401;

    private ErrUtil() {
    }

    /**
     * A business failure with the given message.
     */
    public static ServiceError failure(String msg) {
        return new ServiceError(msg);
    }

    /**
     * A failure with status 401 for a caller that is not authenticated.
     */
    public static ServiceError unAuthentication(String msg) {
        return new ServiceError(msg).setStatus(UN_AUTHENTICATION_STATUS);
    }

    /**
     * The stack trace as printed by printStackTrace, cut to at most maxLength characters.
     */
    public static String buildErrorStackStr(Throwable error, int maxLength) {
        return StringUtils.left(ExceptionUtils.getStackTrace(error), maxLength);
    }
}

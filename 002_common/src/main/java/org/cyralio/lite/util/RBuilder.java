package org.cyralio.lite.util;

import org.cyralio.lite.spring.SpringUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 返回消息构建
 */
public class RBuilder {

    private RBuilder() {
    }

    /**
     * Looks the message up as a code in the application's MessageSource for the current locale;
     * the message itself is the default, so it comes back unchanged without a context or a match.
     */
    public static String ofMsg(String msg) {
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context == null || msg == null) {
            return msg;
        }
        return context.getMessage(msg, null, msg, LocaleContextHolder.getLocale());
    }
}

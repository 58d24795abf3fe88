/*
 * Servlet filter that times the rest of the filter chain and then logs one line with the request's
 * method, URI, response status, elapsed milliseconds and client address, at the configured level.
 * The request details come from RequestContext.current(), read only after the chain finishes. The
 * status comes from the response cast to HttpServletResponse. When the logger has the level
 * disabled, the chain runs with no timing.
 */
package org.cyralio.lite.service.starter.logger;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.cyralio.lite.service.context.RequestContext;
import org.cyralio.lite.service.starter.property.VillageSpringProperties;
import org.cyralio.lite.service.util.SafeLogUtil;

/**
 * 请求日志: one line per request (method, uri, status, time, address) at the level of
 * village.log.level. Ordered after WebContextFilter, so the RequestContext is already set.
 */
@Order(-99998)
public class WebRequestLogFilter implements Filter {

    @Autowired
    private VillageSpringProperties properties;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Upper-cased so a lower-case setting such as "debug" maps to Level.DEBUG. An unknown or
        // null name throws before the chain runs.
        Level level = Level.valueOf(StringUtils.upperCase(properties.getLog().getLevel()));
        if (!SafeLogUtil.log.isEnabledForLevel(level)) {
            chain.doFilter(request, response);
            return;
        }
        long start = System.currentTimeMillis();
        try {
            chain.doFilter(request, response);
        } finally {
            // Read in finally, after the chain, so a request whose chain threw is logged too. This
            // needs a RequestContext to still be current at this point.
            RequestContext context = RequestContext.current();
            SafeLogUtil.log.atLevel(level).log("请求 {} {} {} {}ms {}", context.getMethod(), context.getUri(),
                    ((HttpServletResponse) response).getStatus(), System.currentTimeMillis() - start,
                    context.getAddressIp());
        }
    }

}

/*
 * Servlet filter ordered at -99999, placing it ahead of filters with larger order values. It binds
 * a RequestContext built from each request to the thread for the rest of the chain. Afterwards it
 * clears all request-scoped thread context, even when the chain throws.
 */
package org.cyralio.lite.service.starter.context;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import org.springframework.core.annotation.Order;
import org.cyralio.lite.common.thread.ThreadContextMap;
import org.cyralio.lite.service.context.RequestContext;

@Order(-99999)
public class WebContextFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			RequestContext.set(ServletRequestContext.create(request));
			chain.doFilter(request, response);
		} finally {
			ThreadContextMap.clearAllRequestContext();
		}
	}

}

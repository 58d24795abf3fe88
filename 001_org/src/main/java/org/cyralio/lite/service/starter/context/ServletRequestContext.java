/*
 * Adapts a servlet HttpServletRequest to the HttpRequestContext API. The constructor hands the
 * request's method, URI, remote address and User-Agent header to the superclass. Each lookup
 * method (query parameter, header, cookie, attribute) then reads from or writes to the wrapped
 * request directly, so attributes set here are seen by anything else holding that request.
 */
package org.cyralio.lite.service.starter.context;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.util.WebUtils;
import org.cyralio.lite.service.context.HttpRequestContext;
import org.cyralio.lite.service.context.RequestContext;

/**
 * HttpRequestContext over a servlet request: the address is the remote address and the device the
 * User-Agent header.
 */
public class ServletRequestContext extends HttpRequestContext {

	private final HttpServletRequest request;

	private ServletRequestContext(HttpServletRequest request) {
		super(request, request.getMethod(), request.getRequestURI(), request.getRemoteAddr(),
				request.getHeader("User-Agent"));
		this.request = request;
	}

	/**
	 * The cast throws ClassCastException for a non-HTTP ServletRequest. The constructor is
	 * private, so this factory is the only way to build one.
	 */
	public static RequestContext create(ServletRequest request) {
		return new ServletRequestContext((HttpServletRequest) request);
	}

	@Override
	public String getQueryParam(String name) {
		return request.getParameter(name);
	}

	@Override
	public String getHeader(String name) {
		return request.getHeader(name);
	}

	@Override
	public String getCookie(String name) {
		// WebUtils.getCookie returns null when the request has no cookie of that name, and that
		// null is passed on instead of a value.
		Cookie cookie = WebUtils.getCookie(request, name);
		return cookie == null ? null : cookie.getValue();
	}

	@Override
	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}
}

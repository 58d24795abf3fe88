/*
 * Around advice on methods of RestController or Controller types that authenticates and authorizes
 * each call. Checks run only when the thread's RequestContext accepts tryFilter and
 * UriResourceManager resolves a UriResource; otherwise the call proceeds untouched. The first
 * injected AuthenticateService that supports the resource and returns a non-null Authentication is
 * stored in AuthContext. That service authorizes the resource before the call and the returned
 * object's properties after it.
 */
package org.cyralio.lite.service.starter.auth;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.auth.AuthenticateService;
import org.cyralio.lite.service.auth.Authentication;
import org.cyralio.lite.service.auth.AuthenticationState;
import org.cyralio.lite.service.auth.UriResource;
import org.cyralio.lite.service.context.RequestContext;
import org.cyralio.lite.util.ErrUtil;

@Aspect
public class WebRestRequestInterceptor {

	private static final AuthenticateService[] EMPTY_SERVICES = new AuthenticateService[0];

	/**
	 * Optional injection leaves this null when no AuthenticateService beans exist;
	 * authenticateServices() substitutes an empty array.
	 */
	@Autowired(required = false)
	private AuthenticateService[] authenticateServices;

	@Pointcut("@within(org.springframework.web.bind.annotation.RestController)||@within(org.springframework.stereotype.Controller)")
	private void pointcut() {
	}

	@Around("pointcut()")
	public Object execute(ProceedingJoinPoint joinPoint) throws Throwable {
		RequestContext requestContext = RequestContext.current();
		AuthenticateService service = null;
		Authentication authentication = null;
		UriResource resource = null;
		// 前置处理
		boolean filtered;
		// The resource lookup happens only when tryFilter returns true, thanks to short-circuit
		// evaluation.
		if (!(filtered = requestContext.tryFilter())
				|| (resource = UriResourceManager.get(joinPoint)) == null) {
			return joinPoint.proceed();
		}
		requestContext.setUriResource(resource);
		// Services are tried in array order. A service that returns null lets the next one try, so
		// the loop may end with no authentication.
		for (final AuthenticateService authenticateService : authenticateServices()) {
			if (authenticateService.supports(resource)) {
				final Authentication auth = authenticateService.authenticate(requestContext, resource);
				if (auth != null) {
					service = authenticateService;
					authentication = auth;
					// 写入authentication
					AuthContext.set(authentication);
					break;
				}
			}
		}
		// An authentication in any state other than AUTHENTICATED counts as missing, even though
		// it has already been stored in AuthContext.
		if (resource.isRequiredAuthentication() && !isAuthenticated(authentication)) {
			throw ErrUtil.unAuthentication("请登录认证!");
		}
		// Resource authorization runs only through the service that produced the authentication,
		// so it is skipped when no service returned one.
		if (resource.isRequiredAuthority() && service != null) {
			service.authorizeResource(requestContext, resource, authentication);
		}
		// 执行
		Object result = joinPoint.proceed();
		// 后置权限处理
		if (filtered && resource != null && service != null && result != null
				&& !BeanUtils.isSimpleValueType(result.getClass())) {
			// Runs only for a non-null result whose class BeanUtils does not treat as a simple value
			// type, i.e. the returned DTO.
			service.authorizeProperties(requestContext, resource, authentication, result);
		}
		return result;
	}

	/**
	 * 加载 AuthenticateService
	 */
	protected AuthenticateService[] authenticateServices() {
		return this.authenticateServices == null ? EMPTY_SERVICES : this.authenticateServices;
	}

	protected boolean isAuthenticated(Authentication authentication) {
		// Only the AUTHENTICATED state passes; a null authentication fails.
		return authentication != null && authentication.state() == AuthenticationState.AUTHENTICATED;
	}
}

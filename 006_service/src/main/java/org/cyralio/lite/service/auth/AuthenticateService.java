package org.cyralio.lite.service.auth;

import org.cyralio.lite.common.Supportable;
import org.cyralio.lite.service.context.RequestContext;

/**
 * 认证服务
 *
 * @param <A> 认证信息类型
 */
public interface AuthenticateService<A extends Authentication> extends Supportable<UriResource> {

    /**
     * 判断是否支持指定的资源
     *
     * @param uriResource 资源
     * @return boolean
     */
    @Override
    boolean supports(UriResource uriResource);

    /**
     * 用户认证
     *
     * @param request  请求
     * @param resource 资源
     * @return 认证信息
     */
    A authenticate(RequestContext request, UriResource resource);

    /**
     * 资源鉴权
     *
     * @param request        请求
     * @param resource       资源
     * @param authentication 认证信息
     */
    default void authorizeResource(RequestContext request, UriResource resource, A authentication) {
    }

    /**
     * 属性授权
     *
     * @param requestContext 请求
     * @param resource       HTTP请求URI资源
     * @param authentication 认证信息
     * @param dtoEntity      返回时处理
     */
    default void authorizeProperties(RequestContext requestContext, UriResource resource, A authentication, Object dtoEntity) {
    }
}

package org.cyralio.lite.service.auth;

import java.io.Serializable;

import org.cyralio.lite.common.thread.InheritableContext;

/**
 * 认证信息.
 *
 */
public interface Authentication extends InheritableContext, Serializable {

    /**
     * 用户ID
     *
     * @return userId
     */
    String getUserId();

    /**
     * 用户名
     *
     * @return userName
     */
    String getUserName();

    /**
     * 所在的组织
     *
     * @return organization
     */
    default String getOrganization() {
        // Empty string rather than null. DataTenantHandler ignores a mapped statement when the
        // organization is empty.
        return "";
    }

    /**
     * 认证状态
     *
     * @return AuthenticationState
     */
    AuthenticationState state();
}

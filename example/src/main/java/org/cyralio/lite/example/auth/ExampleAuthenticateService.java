/*
 * Authenticates every request from its token parameter and authorizes by comparing the user id
 * with "admin". authenticate turns a non-empty token into an authenticated DefAuthentication.
 * authorizeResource then refuses non-admin users with 403, and authorizeProperties blanks, for
 * non-admin users, the DTO properties listed as property authorities. A request without a token
 * gets no authentication at all.
 */
package org.cyralio.lite.example.auth;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Component;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.service.auth.AuthContext.DefAuthentication;
import org.cyralio.lite.service.auth.AuthenticateService;
import org.cyralio.lite.service.auth.AuthenticationState;
import org.cyralio.lite.service.auth.UriResource;
import org.cyralio.lite.service.context.RequestContext;

/**
 * 示例认证: the "token" parameter (header, cookie or query) names the user. Only "admin" may use
 * resources that require authority, and properties listed as property authorities are hidden
 * from other users.
 */
@Component
public class ExampleAuthenticateService implements AuthenticateService<DefAuthentication> {

    public static final String ADMIN = "admin";

    @Override
    public boolean supports(UriResource uriResource) {
        // Every URI resource goes through this service.
        return true;
    }

    @Override
    public DefAuthentication authenticate(RequestContext request, UriResource resource) {
        String token = request.tryGetParam("token");
        if (StringUtils.isEmpty(token)) {
            // Null and empty tokens both end here, leaving the request unauthenticated.
            return null;
        }
        // The token fills the first two constructor arguments, and every user gets "example" as
        // the third.
        return new DefAuthentication(token, token, "example", AuthenticationState.AUTHENTICATED);
    }

    @Override
    public void authorizeResource(RequestContext request, UriResource resource, DefAuthentication authentication) {
        if (!ADMIN.equals(authentication.getUserId())) {
            throw new ServiceError("无权访问:" + resource.getResourceName()).setStatus(403);
        }
    }

    @Override
    public void authorizeProperties(RequestContext request, UriResource resource, DefAuthentication authentication,
                                    Object dtoEntity) {
        if (ADMIN.equals(authentication.getUserId())) {
            return;
        }
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(dtoEntity);
        for (String property : resource.getPropertyAuthorities()) {
            // Properties the DTO cannot write are skipped, so setPropertyValue does not throw for
            // them. For example, with the authority "phone", a UserDto's phone becomes null for
            // user "bob".
            if (bean.isWritableProperty(property)) {
                bean.setPropertyValue(property, null);
            }
        }
    }
}

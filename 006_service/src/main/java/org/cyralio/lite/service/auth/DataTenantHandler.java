/*
 * Tenant settings for data access. The tenant id defaults to the current organization from
 * AuthContext, and no mappers or tables are excluded unless an implementation overrides this.
 */
package org.cyralio.lite.service.auth;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.util.CollUtil;

public interface DataTenantHandler {

    /**
     * Skips every statement, whatever msId is, while the current organization is empty.
     */
    default boolean ignoreMappedStatement(String msId) {
        return StringUtils.isEmpty(AuthContext.currentOrganization());
    }

    default Class<?>[] ignoreMappers() {
        return ArrayUtils.EMPTY_CLASS_ARRAY;
    }

    default Set<String> ignoreTables() {
        return CollUtil.emptySet();
    }

    String getTenantColumn();

    default Object getTenantId() {
        return AuthContext.currentOrganization();
    }
}

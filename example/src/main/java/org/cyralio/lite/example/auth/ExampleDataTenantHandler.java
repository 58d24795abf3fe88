package org.cyralio.lite.example.auth;

import org.springframework.stereotype.Component;
import org.cyralio.lite.service.auth.DataTenantHandler;

/**
 * 数据租户: SELECTs on tables with an org_code column see the current user's organization only.
 */
@Component
public class ExampleDataTenantHandler implements DataTenantHandler {

    @Override
    public String getTenantColumn() {
        return "org_code";
    }
}

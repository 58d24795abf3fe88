/*
 * Keeps per-thread tenant filtering state: a tenant id, stored as either one string or a
 * collection, and an ignore level. ignoreStatement sets a level that reset clears, ignoreRequest
 * sets a level that reset keeps, and isIgnoreTenant reports either. When the thread has no
 * context, every setter does nothing and every reader returns false or null.
 */
package org.cyralio.lite.service.context;

import java.util.Collection;

import org.cyralio.lite.common.thread.OnceRequestContext;
import org.cyralio.lite.common.thread.ThreadContext;

/**
 * 数据租户上下文
 */
public class DataTenantContext implements OnceRequestContext {
    private static final ThreadContext<DataTenantContext> DATA_TENANT_CONTEXT = new ThreadContext<>(DataTenantContext::new);

    /**
     * 0 means tenant filtering applies, 1 is cleared by reset, and 2 survives reset.
     */
    private int ignoreTenant;
    /**
     * Holds either a String or a Collection of String, so readers of tenantId() must check which
     * one they got.
     */
    private Object tenantId;

    public static void ignoreStatement() {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        if (context != null) {
            context.ignoreTenant = 1;
        }
    }

    public static void ignoreRequest() {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        if (context != null) {
            context.ignoreTenant = 2;
        }
    }

    public static void tenantId(String tenantId) {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        if (context != null) {
            context.tenantId = tenantId;
        }
    }

    public static void tenantIds(Collection<String> tenantId) {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        if (context != null) {
            context.tenantId = tenantId;
        }
    }

    public static boolean isIgnoreTenant() {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        return context != null && context.ignoreTenant > 0;
    }

    public static Object tenantId() {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        return context == null ? null : context.tenantId;
    }

    /**
     * Only level 1 is cleared; after ignoreRequest then reset, isIgnoreTenant still returns true.
     */
    public static void reset() {
        DataTenantContext context = DATA_TENANT_CONTEXT.get();
        if (context != null && context.ignoreTenant == 1) {
            context.ignoreTenant = 0;
        }
    }
}

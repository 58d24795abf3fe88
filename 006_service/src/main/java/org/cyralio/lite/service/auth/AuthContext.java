/*
 * Holds the current Authentication for each thread in a static ThreadContext and exposes static
 * accessors over it. current() and the user, organization and state shortcuts ask the
 * ThreadContext with a shared empty DefAuthentication as the fallback. get() and current(Class)
 * ask without a fallback. set() swaps a null argument for that same empty object, and both mock
 * methods build an AUTHENTICATED context and install it through set().
 */
package org.cyralio.lite.service.auth;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.thread.ThreadContext;

/**
 * 认证上下文信息.
 * <p>
 * 1. ThreadLocal处理多线程(或并发) <br>
 * 2. 线程间传递上下文（可继承的ThreadLocal）
 * <p>
 */
public class AuthContext {
    private static final ThreadContext<Authentication> THREAD_CONTEXT = new ThreadContext<>();

    /**
     * Shared fallback with empty user id, name and organization and state NONE.
     */
    private static final Authentication NONE_CONTEXT = new DefAuthentication();

    /**
     * 获取上下文
     *
     * @return context
     */
    public static Authentication current() {
        return THREAD_CONTEXT.get(NONE_CONTEXT);
    }

    /**
     * 获取上下文
     *
     * @param clazz type
     * @param <T>   types
     * @return context
     */
    public static <T extends Authentication> T current(Class<T> clazz) {
        Authentication auth = THREAD_CONTEXT.get();
        // Yields null when nothing is stored or the stored value is another type, because
        // isInstance(null) is false.
        return clazz.isInstance(auth) ? (T) auth : null;
    }

    /**
     * 获取上下文
     *
     * @return context
     */
    public static Authentication get() {
        // No fallback is given here, unlike current().
        return THREAD_CONTEXT.get();
    }

    public static String currentUserId() {
        return current().getUserId();
    }

    public static String currentUsername() {
        return current().getUserName();
    }

    public static String currentOrganization() {
        return current().getOrganization();
    }

    public static AuthenticationState currentState() {
        return current().state();
    }

    /**
     * 放入值
     *
     * @param context value
     */
    public static Authentication set(Authentication context) {
        // A null argument is replaced by the NONE fallback before storing.
        return THREAD_CONTEXT.set(context == null ? NONE_CONTEXT : context);
    }

    public static Authentication mock(String userId, String userName) {
        // Keeps the organization of the current context, which is empty if none is set, and
        // replaces only the user id and name.
        Authentication context = current();
        Authentication newContext = new DefAuthentication(userId, userName,
                context.getOrganization(), AuthenticationState.AUTHENTICATED);
        return set(newContext);
    }

    public static Authentication mock(String userId, String userName,String organization) {
        return set(new DefAuthentication(userId, userName, organization,
                AuthenticationState.AUTHENTICATED));
    }

    public static class DefAuthentication implements Authentication {

        private static final long serialVersionUID = -2027261854988753308L;

        protected final String userId;
        protected final String userName;
        protected final String organization;
        protected final AuthenticationState type;

        /**
         * Private, so this empty form is only built for the shared NONE fallback.
         */
        private DefAuthentication() {
            this.userId = "";
            this.userName = "";
            this.organization = "";
            this.type = AuthenticationState.NONE;
        }

        public DefAuthentication(String userId, String userName, String organization, AuthenticationState type) {
            // defaultString turns null into "", so these getters never return null; for example, a
            // null userName is stored as "".
            this.userId = StringUtils.defaultString(userId);
            this.userName = StringUtils.defaultString(userName);
            this.organization = StringUtils.defaultString(organization);
            this.type = type;
        }

        @Override
        public AuthenticationState state() {
            return type;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getUserName() {
            return userName;
        }

        @Override
        public String getOrganization() {
            return organization;
        }

        /**
         * Returns the same value as state().
         */
        public AuthenticationState getType() {
            return type;
        }
    }
}

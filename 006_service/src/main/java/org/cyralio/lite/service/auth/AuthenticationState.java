/*
 * Authentication states ranging from none, through anonymous and tourist, to an authenticated
 * user. Each code is the constant's name; for example, AUTHENTICATED yields "AUTHENTICATED".
 */
package org.cyralio.lite.service.auth;

import org.cyralio.lite.common.CodeNameEnum;

/**
 * 认证状态
 */
public enum AuthenticationState implements CodeNameEnum<String> {

    /**
     * 未认证状态
     */
    NONE,

    /**
     * 匿名调用
     */
    ANONYMOUS,

    /**
     * 游客
     */
    TOURIST,

    /**
     * 已认证用户（非匿名）
     */
    AUTHENTICATED;


    @Override
    public String getCode() {
        return name();
    }
}

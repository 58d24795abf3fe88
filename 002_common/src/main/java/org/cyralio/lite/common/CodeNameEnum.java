package org.cyralio.lite.common;

import java.util.Objects;

/**
 * 带编码的枚举
 */
public interface CodeNameEnum<C> {

    C getCode();

    /**
     * Null-safe: a null code matches only a constant whose own code is null.
     */
    default boolean eq(C code) {
        return Objects.equals(getCode(), code);
    }
}

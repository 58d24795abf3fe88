package org.cyralio.lite.common.util;

import org.cyralio.lite.common.CodeNameEnum;

/**
 * <p>枚举工具类</p>
 */
public class EnumUtil {

    /**
     * The constant whose code equals code, or null when none does.
     */
    public static <E extends Enum<E> & CodeNameEnum<C>, C> E get(Class<E> type, C code) {
        for (E e : type.getEnumConstants()) {
            if (e.eq(code)) return e;
        }
        return null;
    }
}

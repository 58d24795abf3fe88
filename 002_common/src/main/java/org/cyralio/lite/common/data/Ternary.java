package org.cyralio.lite.common.data;

/**
 * 三态值: 是、否、默认
 */
public enum Ternary {
    TRUE,
    FALSE,
    DEFAULT,
    ;

    /**
     * A null counts as DEFAULT.
     */
    public static boolean isDefault(Ternary t) {
        return t == null || t == DEFAULT;
    }

    /**
     * TRUE and FALSE give their own value; DEFAULT or null give defaultValue.
     */
    public static boolean of(boolean defaultValue, Ternary t) {
        return t == TRUE || (t != FALSE && defaultValue);
    }
}

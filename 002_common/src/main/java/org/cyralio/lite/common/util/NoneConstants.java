/*
 * Sentinel values mark "no value" where null cannot be stored, and each isNone overload recognises
 * its sentinel when reading back, returning false for null.
 */
package org.cyralio.lite.common.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>表示"无值"的常量: 用于不能存null的地方，读出时再还原为null</p>
 */
public class NoneConstants {

    public static final String[] EMPTY_STRINGS = new String[0];

    public static final String NONE_STRING = "<NONE>";
    /**
     * The minimum values are the sentinels, so a genuine Integer.MIN_VALUE or Long.MIN_VALUE reads
     * back as none.
     */
    public static final int NONE_INT = Integer.MIN_VALUE;
    public static final long NONE_LONG = Long.MIN_VALUE;

    public static boolean isNone(String value) {
        return NONE_STRING.equals(value);
    }

    public static boolean isNone(Integer value) {
        // The null check must come first: comparing with the int constant unboxes value, which
        // throws on null.
        return value != null && value == NONE_INT;
    }

    public static boolean isNone(Long value) {
        return value != null && value == NONE_LONG;
    }

    /**
     * A Date at NONE_LONG milliseconds.
     */
    public static boolean isNone(Date value) {
        return value != null && value.getTime() == NONE_LONG;
    }

    /**
     * A BigDecimal numerically equal to NONE_LONG, whatever its scale.
     */
    public static boolean isNone(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.valueOf(NONE_LONG)) == 0;
    }
}

/*
 * Null-tolerant boolean helpers that delegate to commons-lang3 BooleanUtils.
 */
package org.cyralio.lite.common.util;

import org.apache.commons.lang3.BooleanUtils;

/**
 * <p>布尔工具类</p>
 */
public class BooleanUtil {

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return BooleanUtils.isTrue(value);
    }
}

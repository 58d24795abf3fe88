package org.cyralio.lite.common.util;

/**
 * 范围操作符
 */
public enum RangeOp {

    /**
     * operator &lt;
     */
    LT,
    /**
     * operator &le;
     */
    LTE;
}

/*
 * Sixteen condition operators covering equality, null checks, membership, ordering, patterns and
 * ranges.
 */
package org.cyralio.lite.service.data.request.wrapper;

public enum WhereMode {
    EQ, NE,
    IS_NULL, IS_NOT_NULL,
    IN, NOT_IN,
    GT, LT, GTE, LTE,
    LIKE, LIKE_RIGHT, LIKE_LEFT,
    NOT_LIKE,
    BETWEEN, NOT_BETWEEN

}

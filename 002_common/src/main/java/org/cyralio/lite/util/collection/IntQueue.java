package org.cyralio.lite.util.collection;

/**
 * int twin of ReferenceQueue. poll answers NULL_VALUE when empty, which is never a stored value
 * (stored values are indexes &gt;= 0).
 */
public interface IntQueue {

    int NULL_VALUE = -1;

    static boolean isNull(int value) {
        return value == NULL_VALUE;
    }
}

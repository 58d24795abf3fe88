/*
 * Static null, emptiness and equality checks on plain objects. The fixed-arity overloads of
 * isAllNull, isAnyNull, isNoneNull and equalsAny take one to five arguments without an array. The
 * varargs and Collection overloads handle other cases, and Java overload resolution picks them
 * when an array or Collection is passed alone, since those types are more specific than Object.
 * Each isAnyNull is the complement of the matching isNoneNull, empty input included.
 */
package org.cyralio.lite.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * <p>对象工具类</p>
 */
public class ObjUtil {

    // ==================================Equals======================================

    public static boolean equals(Object value1, Object value2) {
        // The identity check makes two nulls equal and skips equals for the same instance.
        if (value1 == value2) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        // Only value1's equals is called, so an asymmetric equals can give a different result if
        // the arguments are swapped.
        return value1.equals(value2);
    }

    public static boolean notEquals(Object value1, Object value2) {
        return !equals(value1, value2);
    }

    // ==================================Empty======================================

    /**
     * <p>判断数据不为空,则返回True</p>
     */
    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * <p>支持判断常用类型和任意类型判断是否为空,任意类都默认为非空</p>
     */
    public static boolean isEmpty(Object value) {
        // Checks in order: null, then CharSequence length, Collection, Map, and any array through
        // reflection, which covers primitive arrays too; every other object, including a string of
        // spaces, counts as non-empty.
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof Collection<?>) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map<?, ?>) return ((Map<?, ?>) value).isEmpty();
        if (value.getClass().isArray()) return Array.getLength(value) == 0;
        return false;
    }

    // ================================Null==========================================

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    // ================================AllNull==========================================

    public static boolean isAllNull(Object value0) {
        return value0 == null;
    }

    public static boolean isAllNull(Object value0, Object value1) {
        return value0 == null && value1 == null;
    }

    public static boolean isAllNull(Object value0, Object value1, Object value2) {
        return value0 == null && value1 == null && value2 == null;
    }

    public static boolean isAllNull(Object value0, Object value1, Object value2, Object value3) {
        return value0 == null && value1 == null && value2 == null && value3 == null;
    }

    public static boolean isAllNull(Object value0, Object value1, Object value2, Object value3, Object value4) {
        return value0 == null && value1 == null && value2 == null && value3 == null && value4 == null;
    }

    public static boolean isAllNull(Object... values) {
        // A null or zero-length array gives false, so an empty list does not count as all null,
        // while isNoneNull returns true for it.
        if (values == null || values.length == 0) return false;
        for (Object e : values) if (e != null) return false;
        return true;
    }

    public static boolean isAllNull(Collection<?> values) {
        // Same rule as the array form: a null or empty collection gives false.
        if (values == null || values.isEmpty()) return false;
        for (Object e : values) if (e != null) return false;
        return true;
    }

    // ==================================AnyNull======================================

    public static boolean isAnyNull(Object value0) {
        return value0 == null;
    }

    public static boolean isAnyNull(Object value0, Object value1) {
        return value0 == null || value1 == null;
    }

    public static boolean isAnyNull(Object value0, Object value1, Object value2) {
        return value0 == null || value1 == null || value2 == null;
    }

    public static boolean isAnyNull(Object value0, Object value1, Object value2, Object value3) {
        return value0 == null || value1 == null || value2 == null || value3 == null;
    }

    public static boolean isAnyNull(Object value0, Object value1, Object value2, Object value3, Object value4) {
        return value0 == null || value1 == null || value2 == null || value3 == null || value4 == null;
    }

    public static boolean isAnyNull(Object... values) {
        // Goes through isNoneNull, so a null or empty array gives false.
        return !isNoneNull(values);
    }

    public static boolean isAnyNull(Collection<?> values) {
        return !isNoneNull(values);
    }

    // ==================================NoneNull======================================

    public static boolean isNoneNull(Object value0) {
        return value0 != null;
    }

    public static boolean isNoneNull(Object value0, Object value1) {
        return value0 != null && value1 != null;
    }

    public static boolean isNoneNull(Object value0, Object value1, Object value2) {
        return value0 != null && value1 != null && value2 != null;
    }

    public static boolean isNoneNull(Object value0, Object value1, Object value2, Object value3) {
        return value0 != null && value1 != null && value2 != null && value3 != null;
    }

    public static boolean isNoneNull(Object value0, Object value1, Object value2, Object value3, Object value4) {
        return value0 != null && value1 != null && value2 != null && value3 != null && value4 != null;
    }

    public static boolean isNoneNull(Object... values) {
        // A null or empty array counts as containing no nulls, so this returns true.
        if (values == null || values.length == 0) return true;
        for (Object e : values) if (e == null) return false;
        return true;
    }

    public static boolean isNoneNull(Collection<?> values) {
        if (values == null || values.isEmpty()) return true;
        for (Object e : values) if (e == null) return false;
        return true;
    }

    // ==================================EqualsAny======================================

    public static boolean equalsAny(Object value, Object targetValue0) {
        // Objects.equals treats two nulls as equal, so equalsAny(null, null) is true.
        return Objects.equals(value, targetValue0);
    }

    public static boolean equalsAny(Object value, Object targetValue0, Object targetValue1) {
        return Objects.equals(value, targetValue0) || Objects.equals(value, targetValue1);
    }

    public static boolean equalsAny(Object value, Object targetValue0, Object targetValue1, Object targetValue2) {
        return Objects.equals(value, targetValue0) || Objects.equals(value, targetValue1) || Objects.equals(value, targetValue2);
    }

    public static boolean equalsAny(Object value, Object targetValue0, Object targetValue1, Object targetValue2, Object targetValue3) {
        return Objects.equals(value, targetValue0) || Objects.equals(value, targetValue1) || Objects.equals(value, targetValue2) || Objects.equals(value, targetValue3);
    }

    public static boolean equalsAny(Object value, Object targetValue0, Object targetValue1, Object targetValue2, Object targetValue3, Object targetValue4) {
        return Objects.equals(value, targetValue0) || Objects.equals(value, targetValue1) || Objects.equals(value, targetValue2) || Objects.equals(value, targetValue3) || Objects.equals(value, targetValue4);
    }

    public static boolean equalsAny(Object value, Object... targetValues) {
        // A null target array gives false even for a null value, but a null element inside the
        // array still matches a null value.
        if (targetValues != null) {
            for (Object r : targetValues) {
                if (Objects.equals(value, r))
                    return true;
            }
        }
        return false;
    }

    public static boolean equalsAny(Object value, Collection<?> targetValues) {
        // Matching goes through the collection's contains, so its own equality rule applies, such
        // as a TreeSet's comparator, and a null value on a collection that rejects nulls may
        // throw.
        return targetValues != null && targetValues.contains(value);
    }
}

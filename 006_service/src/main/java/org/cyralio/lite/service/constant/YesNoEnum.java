/*
 * Turns boolean, Boolean, int and Integer flags into a yes/no answer or into the YES or NO
 * constant, where YES has code 1 and NO has code 0. Each isNo overload negates the matching isYes,
 * and each of() overload picks YES or NO from it.
 */
package org.cyralio.lite.service.constant;

import org.cyralio.lite.common.CodeNameEnum;

public enum YesNoEnum implements CodeNameEnum<Integer> {
    YES(1, "是"),
    NO(0, "否");

    private final Integer code;
    private final String name;

    YesNoEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public static boolean isYes(boolean data) {
        return data;
    }

    public static boolean isNo(boolean data) {
        return !data;
    }

    /**
     * A null Boolean counts as no.
     */
    public static boolean isYes(Boolean data) {
        return data != null && data;
    }

    public static boolean isNo(Boolean data) {
        return !isYes(data);
    }

    /**
     * Only exactly 1 is yes; 0, 2 or -1 all give false, since YES.code is unboxed for the
     * comparison.
     */
    public static boolean isYes(int data) {
        return data == YES.code;
    }

    public static boolean isNo(int data) {
        return !isYes(data);
    }

    /**
     * Uses equals so boxed values compare by value; null is no.
     */
    public static boolean isYes(Integer data) {
        return data != null && data.equals(YES.code);
    }

    public static boolean isNo(Integer data) {
        return !isYes(data);
    }

    public static YesNoEnum of(boolean data) {
        return isYes(data) ? YES : NO;
    }

    public static YesNoEnum of(Boolean data) {
        return isYes(data) ? YES : NO;
    }

    public static YesNoEnum of(int data) {
        return isYes(data) ? YES : NO;
    }

    public static YesNoEnum of(Integer data) {
        return isYes(data) ? YES : NO;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}

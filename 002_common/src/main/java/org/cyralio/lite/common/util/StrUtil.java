package org.cyralio.lite.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>字符串工具类</p>
 */
public class StrUtil {

    // ==================================Empty======================================

    public static boolean isAnyEmpty(CharSequence... values) {
        return StringUtils.isAnyEmpty(values);
    }

    // ==================================Equals======================================

    public static boolean equals(CharSequence str1, CharSequence str2) {
        return StringUtils.equals(str1, str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return StringUtils.equalsIgnoreCase(str1, str2);
    }

    public static boolean equalsAnyIgnoreCase(CharSequence str, CharSequence... candidates) {
        return StringUtils.equalsAnyIgnoreCase(str, candidates);
    }

    /**
     * Hash consistent with equalsIgnoreCase: each char is folded the way String.equalsIgnoreCase
     * compares it. Null gives 0.
     */
    public static int ignoreCaseHashcode(String str) {
        if (str == null) return 0;
        int h = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(str.charAt(i)));
        }
        return h;
    }

    /**
     * Lexicographic order, null before any string.
     */
    public static int leftCompare(String str1, String str2) {
        return StringUtils.compare(str1, str2);
    }

    // ==================================Concat======================================

    /**
     * Joins the values' text without separator; null values add nothing.
     */
    public static String concat(Object... values) {
        return StringUtils.join(values);
    }

    // ==================================Index======================================

    public static char lastChar(CharSequence str) {
        return str.charAt(str.length() - 1);
    }

    /**
     * Last index of c in [start, str.length()), -1 if none. Unlike String.lastIndexOf, start is
     * the lower bound of the search.
     */
    public static int lastIndexOf(String str, char c, int start) {
        return lastIndexOf(str, c, start, str.length());
    }

    /**
     * Last index of c in [start, end), -1 if none.
     */
    public static int lastIndexOf(String str, char c, int start, int end) {
        int idx = str.lastIndexOf(c, end - 1);
        return idx >= start ? idx : -1;
    }

    // ==================================Case======================================

    /**
     * "org_code" gives "orgCode"; the character after each '_' is upper-cased, the rest is kept.
     */
    public static String underlineToCamel(String str) {
        if (str == null || str.indexOf('_') == -1) return str;
        StringBuilder sb = new StringBuilder(str.length());
        boolean upper = false;
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (c == '_') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
     * "UserInfo" gives "user_info": an '_' before each upper-case letter except the first, all in
     * lower case.
     */
    public static String camelToUnderline(String str) {
        if (str == null) return null;
        StringBuilder sb = new StringBuilder(str.length() + 4);
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) sb.append('_');
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Shared key hashing and equality strategies for maps in this package: the default uses Object
 * hashCode and equals, one pair ignores case for String keys, and one compares by reference; the
 * class cannot be instantiated.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import org.cyralio.lite.common.util.StrUtil;

class MapFunctions {
    static final ToIntFunction<Object> DEF_KEY_HASH_FUNC = Object::hashCode;
    static final BiPredicate<Object, Object> DEF_KEY_EQUAL_FUNC = Objects::equals;
    static final ToIntFunction<String> IGNORED_CASE_KEY_HASH_FUNC = StrUtil::ignoreCaseHashcode;
    static final BiPredicate<String, String> IGNORED_CASE_KEY_EQUAL_FUNC = StrUtil::equalsIgnoreCase;
    static final BiPredicate<Object, Object> IDENTITY_KEY_EQUAL_FUNC = (k1, k2) -> k1 == k2;

    private MapFunctions() {
    }
}

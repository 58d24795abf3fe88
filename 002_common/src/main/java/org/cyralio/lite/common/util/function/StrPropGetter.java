package org.cyralio.lite.common.util.function;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的Function接口，用于获取字符串类型的属性值。
 */
@FunctionalInterface
public interface StrPropGetter<T> extends Function<T, String>, Serializable {
}

package org.cyralio.lite.common.util.function;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的Function接口，用于获取属性值。
 */
@FunctionalInterface
public interface PropGetter<T, R> extends Function<T, R>, Serializable {
}

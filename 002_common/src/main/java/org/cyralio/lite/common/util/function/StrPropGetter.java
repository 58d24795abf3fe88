package org.cyralio.lite.common.util.function;

/**
 * 可序列化的Function接口，用于获取字符串类型的属性值。
 */
@FunctionalInterface
public interface StrPropGetter<T> extends PropGetter<T, String> {
}

/*
 * Functional interface for an action that takes three values and returns nothing.
 */
package org.cyralio.lite.common.util.function;

/**
 * 接收三个参数的操作类。这是一个函数类型的接口。
 */
@FunctionalInterface
public interface TiConsumer<E, K, V> {
	void accept( E pre, K id, V value );
}

package org.cyralio.lite.common.util.function;

/**
 * A function taking an int sequence number and a value associated with it.
 * @param <S> the type of the value.
 * @param <R> the result type.
 */
@FunctionalInterface
public interface IntBeanFunction<S, R> {
	/**
	 * 通过index来获取到值，总共有多少个值是未定的， 同时应该是连续的，从0开始排列的。
	 */
	R apply(int index, S value);
}

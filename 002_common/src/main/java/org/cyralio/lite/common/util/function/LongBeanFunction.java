package org.cyralio.lite.common.util.function;

/**
 * A function taking a long sequence number and a value associated with it.
 * @param <S> the type of the value.
 * @param <R> the result type.
 */
@FunctionalInterface
public interface LongBeanFunction<S, R> {
	/**
	 * Long counterpart of IntBeanFunction; index is the sequence number paired with value.
	 */
	R apply(long index, S value);
}

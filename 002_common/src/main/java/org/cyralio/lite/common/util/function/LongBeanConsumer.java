package org.cyralio.lite.common.util.function;

/**
 * 定义一个操作类，该操作类应该针对一个热点顺序的值进行操作。 也即针对number分片的操作。这是一个函数类型的接口。
 * 
 * @param <V> the type of beans on which the operation may operate.
 */
@FunctionalInterface
public interface LongBeanConsumer<V> {
	/**
	 * @param id 唯一主键。
	 */
	void accept( long id, V value );
}

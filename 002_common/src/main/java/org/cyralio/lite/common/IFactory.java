/*
 * Factory contract: get returns the instance for the given key.
 */
package org.cyralio.lite.common;

/**
 * 按键获取实例的工厂
 */
public interface IFactory<K, V> {

    V get(K key);
}

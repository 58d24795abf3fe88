/*
 * Key-value pair that implements Map.Entry, so it can be used wherever an entry is expected. The
 * key is set only in the constructor, and the value can be replaced.
 */
package org.cyralio.lite.common.data;

import java.io.Serializable;
import java.util.Map;

/**
 * 键值对
 */
public class KeyValue<K, V> implements Map.Entry<K, V>, Serializable {

    private static final long serialVersionUID = 2315406474523419627L;

    protected K key;
    protected V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    /**
     * Returns the replaced value, as Map.Entry requires.
     */
    @Override
    public V setValue(V value) {
        // The old value is read before it is overwritten, so the caller gets what was replaced.
        V old = this.value;
        this.value = value;
        return old;
    }
}

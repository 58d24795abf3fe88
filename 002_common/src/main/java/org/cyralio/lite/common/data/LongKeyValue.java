/*
 * Serializable pair of a primitive long key and a value of type V. The key has no setter, so it is
 * fixed after construction, while the value can be replaced.
 */
package org.cyralio.lite.common.data;

import java.io.Serializable;

/**
 * long键的键值对
 */
public class LongKeyValue<V> implements Serializable {

    private static final long serialVersionUID = 6710832940713466083L;

    protected long key;
    protected V value;

    public LongKeyValue(long key, V value) {
        this.key = key;
        this.value = value;
    }

    public long getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}

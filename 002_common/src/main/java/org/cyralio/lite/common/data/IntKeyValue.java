/*
 * Serializable pair of a primitive int key and a value of type V. The key has no setter, so it is
 * fixed after construction, while the value can be replaced.
 */
package org.cyralio.lite.common.data;

import java.io.Serializable;

/**
 * int键的键值对
 */
public class IntKeyValue<V> implements Serializable {

    private static final long serialVersionUID = -4307744383591538571L;

    protected int key;
    protected V value;

    public IntKeyValue(int key, V value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}

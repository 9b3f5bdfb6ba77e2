package com.peldavik.ui.webconsole.client.utils;

/**
 * A value that belongs to the given enum constant, e.g. the entries of one scope cell.
 */
public class EnumKeyAndValue<K extends Enum<K>, V> {

    private final K key;
    private final V value;

    public EnumKeyAndValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}

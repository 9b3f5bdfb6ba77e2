package com.peldavik.ui.webconsole.client.utils;

/**
 * A value that belongs to the entry with the given id, e.g. the menu key chosen in a row.
 */
public class IdAndValue<V> {

    private final String id;
    private final V value;

    public IdAndValue(String id, V value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public V getValue() {
        return value;
    }
}

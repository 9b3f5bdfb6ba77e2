package com.peldavik.ui.webconsole.client.utils;

/**
 * A flag that belongs to the entry with the given id, e.g. whether a row is selected.
 */
public class IdAndBoolean {

    private final String id;
    private final boolean value;

    public IdAndBoolean(String id, boolean value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public boolean getValue() {
        return value;
    }
}

/*
 * Stand-in for the cluster's constants library, for building and running the console here.
 */
package com.peldavik.constants;

/**
 * A flag setting: the Java system property of the key ("true" or "false"), or the default.
 */
public class BooleanConstant {

    private final String key;
    private final boolean defaultValue;

    public BooleanConstant(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}

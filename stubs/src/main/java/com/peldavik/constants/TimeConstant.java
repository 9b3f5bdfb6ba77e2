/*
 * Stand-in for the cluster's constants library, for building and running the console here.
 */
package com.peldavik.constants;

import java.util.concurrent.TimeUnit;

/**
 * A duration setting: the Java system property of the key, in the unit given, or the default.
 */
public class TimeConstant {

    private final String key;
    private final long defaultValue;
    private final TimeUnit unit;

    public TimeConstant(String key, long defaultValue, TimeUnit unit) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.unit = unit;
    }

    public long getInS() {
        return unit.toSeconds(get());
    }

    public long getInMs() {
        return unit.toMillis(get());
    }

    private long get() {
        return Long.getLong(key, defaultValue);
    }
}

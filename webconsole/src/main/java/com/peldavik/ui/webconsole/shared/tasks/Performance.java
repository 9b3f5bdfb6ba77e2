/*
 * Serializable named figure, filled through the nested Builder, which copies the name and the
 * value on build.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * One performance figure of a task, for example bytes per second.
 */
public class Performance implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * This is a primitive double, so a value the builder never sets reads as 0.0. No unit is
     * stored beside it, only the name.
     */
    private double value;

    public Performance() {
    }

    public Performance(Builder builder) {
        this.name = builder.name;
        this.value = builder.value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public static class Builder {
        private String name;
        private double value;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        public Performance build() {
            return new Performance(this);
        }
    }
}

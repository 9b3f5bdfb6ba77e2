/*
 * Serializable pair of a resource kind and an amount, filled through the nested Builder, which
 * copies both fields into the new instance on build.
 */
package com.peldavik.ui.webconsole.shared.quotas;

import java.io.Serializable;

/**
 * The amount of one limited resource.
 */
public class QuotaResource implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        FILE_COUNT,
        DIRECTORY_COUNT,
        VOLUME_COUNT,
        LOGICAL_DISK_SPACE,
        HDD_LOGICAL_DISK_SPACE,
        SSD_LOGICAL_DISK_SPACE,
        PHYSICAL_DISK_SPACE,
        HDD_PHYSICAL_DISK_SPACE,
        SSD_PHYSICAL_DISK_SPACE
    }

    private Type type;
    /**
     * This is a primitive long, so an amount the builder never sets reads as 0 rather than null.
     * The type, by contrast, stays null when unset.
     */
    private long value;

    public QuotaResource() {
    }

    public QuotaResource(Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
    }

    public Type getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    public static class Builder {
        private Type type;
        private long value;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder value(long value) {
            this.value = value;
            return this;
        }

        public QuotaResource build() {
            return new QuotaResource(this);
        }
    }
}

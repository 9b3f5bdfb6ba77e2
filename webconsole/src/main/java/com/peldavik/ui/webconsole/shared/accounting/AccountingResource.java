/*
 * Serializable pair of a resource type and a long amount, filled once through the Builder; there
 * are no setters, so values change only by building a new object.
 */
package com.peldavik.ui.webconsole.shared.accounting;

import java.io.Serializable;

/**
 * The amount of one accounted resource.
 */
public class AccountingResource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EntityUsage.getUsage matches entries against these constants by identity.
     */
    public enum Type {
        LOGICAL_DISK_SPACE,
        PHYSICAL_DISK_SPACE,
        FILE_COUNT,
        DIRECTORY_COUNT,
        FILE_WITH_ERROR_COUNT,
        HDD_ALLOCATED_DISK_SPACE,
        SSD_ALLOCATED_DISK_SPACE,
        NVME_ALLOCATED_DISK_SPACE,
        HDD_PHYSICAL_DISK_SPACE,
        SSD_PHYSICAL_DISK_SPACE,
        NVME_PHYSICAL_DISK_SPACE
    }

    private Type type;
    /**
     * Stays 0 when the builder's value method is never called, which a reader cannot tell apart
     * from a real amount of zero.
     */
    private long value;

    public AccountingResource() {
    }

    public AccountingResource(Builder builder) {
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

        public AccountingResource build() {
            return new AccountingResource(this);
        }
    }
}

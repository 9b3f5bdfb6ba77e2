/*
 * Serializable pair of an entity and a single long usage figure, assembled through the nested
 * Builder and read back only through getters.
 */
package com.peldavik.ui.webconsole.shared.accounting;

import java.io.Serializable;

/**
 * An entity with its usage of one resource.
 */
public class Consumer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Entity entity;
    /**
     * Defaults to 0 when the builder never sets it; negative values are not rejected.
     */
    private long usage;

    public Consumer() {
    }

    public Consumer(Builder builder) {
        this.entity = builder.entity;
        this.usage = builder.usage;
    }

    public Entity getEntity() {
        return entity;
    }

    public long getUsage() {
        return usage;
    }

    public static class Builder {
        private Entity entity;
        private long usage;

        public Builder entity(Entity entity) {
            this.entity = entity;
            return this;
        }

        public Builder usage(long usage) {
            this.usage = usage;
            return this;
        }

        /**
         * Builds from the builder's current values; the builder can be reused afterwards.
         */
        public Consumer build() {
            return new Consumer(this);
        }
    }
}

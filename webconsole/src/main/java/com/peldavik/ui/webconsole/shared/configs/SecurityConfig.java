/*
 * Holds a single limit on the lifetime of access keys, as a serializable value built through the
 * nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Security settings of the cluster.
 */
public class SecurityConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it is 0 when never set; nothing here checks its sign.
     */
    private long maxAccessKeyLifetimeS;

    public SecurityConfig() {
    }

    public SecurityConfig(Builder builder) {
        this.maxAccessKeyLifetimeS = builder.maxAccessKeyLifetimeS;
    }

    public long getMaxAccessKeyLifetimeS() {
        return maxAccessKeyLifetimeS;
    }

    public static class Builder {
        private long maxAccessKeyLifetimeS;

        public Builder maxAccessKeyLifetimeS(long maxAccessKeyLifetimeS) {
            this.maxAccessKeyLifetimeS = maxAccessKeyLifetimeS;
            return this;
        }

        /**
         * Each call returns a new config with the builder's current value.
         */
        public SecurityConfig build() {
            return new SecurityConfig(this);
        }
    }
}

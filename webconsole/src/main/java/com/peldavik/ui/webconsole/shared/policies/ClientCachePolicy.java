/*
 * Wraps a single three-state flag, set through a Builder and read through getEnabled.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether clients cache file data.
 */
public class ClientCachePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Boolean rather than a boolean, so null means unset; unboxing a null getEnabled() into a
     * boolean throws NullPointerException.
     */
    private Boolean enabled;

    public ClientCachePolicy() {
    }

    public ClientCachePolicy(Builder builder) {
        this.enabled = builder.enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public static class Builder {
        private Boolean enabled;

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ClientCachePolicy build() {
            return new ClientCachePolicy(this);
        }
    }
}

/*
 * One Boolean, enabled, moves from the nested builder into the policy when build calls the
 * constructor; the policy itself has no setter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether file locks are enforced.
 */
public class FileLockPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean enabled;

    public FileLockPolicy() {
    }

    public FileLockPolicy(Builder builder) {
        this.enabled = builder.enabled;
    }

    /**
     * Null when never set; unboxing null throws NullPointerException.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public static class Builder {
        private Boolean enabled;

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public FileLockPolicy build() {
            return new FileLockPolicy(this);
        }
    }
}

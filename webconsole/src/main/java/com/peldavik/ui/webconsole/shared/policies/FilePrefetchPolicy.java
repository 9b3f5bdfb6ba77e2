/*
 * One Boolean flag, enabled, is set on the nested builder and copied into the policy by build;
 * each build call makes a new object from the builder's current value.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether clients read ahead in files.
 */
public class FilePrefetchPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean enabled;

    public FilePrefetchPolicy() {
    }

    public FilePrefetchPolicy(Builder builder) {
        this.enabled = builder.enabled;
    }

    /**
     * Returns null if enabled was never set.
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

        public FilePrefetchPolicy build() {
            return new FilePrefetchPolicy(this);
        }
    }
}

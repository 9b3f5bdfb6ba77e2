/*
 * One Boolean flag, enabled, is set on the nested builder and copied into the policy by build; the
 * policy exposes only a getter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether clients keep file data in the page cache.
 */
public class PageCachePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean enabled;

    /**
     * Leaves enabled null, which is separate from false.
     */
    public PageCachePolicy() {
    }

    public PageCachePolicy(Builder builder) {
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

        public PageCachePolicy build() {
            return new PageCachePolicy(this);
        }
    }
}

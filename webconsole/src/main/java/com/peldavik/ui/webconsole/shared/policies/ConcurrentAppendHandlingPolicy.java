/*
 * Wraps one optional flag, set through a Builder and read through getEnabled, in the same shape as
 * the client cache policy.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether concurrent appends to a file are serialized.
 */
public class ConcurrentAppendHandlingPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null for unset as well as true or false; callers that unbox it must test
     * for null first, or a NullPointerException follows.
     */
    private Boolean enabled;

    public ConcurrentAppendHandlingPolicy() {
    }

    public ConcurrentAppendHandlingPolicy(Builder builder) {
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

        public ConcurrentAppendHandlingPolicy build() {
            return new ConcurrentAppendHandlingPolicy(this);
        }
    }
}

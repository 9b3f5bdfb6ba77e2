/*
 * Wraps one Boolean, ignoreFsync, moved from the nested builder into the policy by build; the
 * no-arg constructor leaves it null.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether fsync calls of clients are ignored.
 */
public class FsyncBehaviorPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean ignoreFsync;

    public FsyncBehaviorPolicy() {
    }

    public FsyncBehaviorPolicy(Builder builder) {
        this.ignoreFsync = builder.ignoreFsync;
    }

    /**
     * Null, false and true are three distinct results; unboxing null throws NullPointerException.
     */
    public Boolean getIgnoreFsync() {
        return ignoreFsync;
    }

    public static class Builder {
        private Boolean ignoreFsync;

        public Builder ignoreFsync(Boolean ignoreFsync) {
            this.ignoreFsync = ignoreFsync;
            return this;
        }

        public FsyncBehaviorPolicy build() {
            return new FsyncBehaviorPolicy(this);
        }
    }
}

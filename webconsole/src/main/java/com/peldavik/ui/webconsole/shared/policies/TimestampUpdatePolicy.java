/*
 * Wraps one nullable Boolean flag, set through the Builder. Null is a third state beside true and
 * false, and no primitive accessor exists here. Unboxing getUpdateAccessTime directly when it is
 * unset throws NullPointerException.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether reading a file updates its access time.
 */
public class TimestampUpdatePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean updateAccessTime;

    public TimestampUpdatePolicy() {
    }

    public TimestampUpdatePolicy(Builder builder) {
        this.updateAccessTime = builder.updateAccessTime;
    }

    public Boolean getUpdateAccessTime() {
        return updateAccessTime;
    }

    public static class Builder {
        private Boolean updateAccessTime;

        public Builder updateAccessTime(Boolean updateAccessTime) {
            this.updateAccessTime = updateAccessTime;
            return this;
        }

        public TimestampUpdatePolicy build() {
            return new TimestampUpdatePolicy(this);
        }
    }
}

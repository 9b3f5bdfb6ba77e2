/*
 * Wraps one nullable Boolean flag set through the Builder. Null is a third state, and no primitive
 * accessor exists, so unboxing an unset flag throws NullPointerException.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether Windows access control lists are honoured.
 */
public class WindowsSpecificSecurityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean enableAcls;

    public WindowsSpecificSecurityPolicy() {
    }

    public WindowsSpecificSecurityPolicy(Builder builder) {
        this.enableAcls = builder.enableAcls;
    }

    public Boolean getEnableAcls() {
        return enableAcls;
    }

    public static class Builder {
        private Boolean enableAcls;

        /**
         * Returns this; the last value set before build wins.
         */
        public Builder enableAcls(Boolean enableAcls) {
            this.enableAcls = enableAcls;
            return this;
        }

        public WindowsSpecificSecurityPolicy build() {
            return new WindowsSpecificSecurityPolicy(this);
        }
    }
}

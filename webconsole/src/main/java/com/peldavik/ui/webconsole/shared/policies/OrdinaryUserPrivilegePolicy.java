/*
 * Holds one Boolean, allowChangeOwner, set through the nested builder and copied by the
 * constructor when build runs; later builder changes leave built objects alone.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether ordinary users may change the owner of their files.
 */
public class OrdinaryUserPrivilegePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean allowChangeOwner;

    public OrdinaryUserPrivilegePolicy() {
    }

    public OrdinaryUserPrivilegePolicy(Builder builder) {
        this.allowChangeOwner = builder.allowChangeOwner;
    }

    /**
     * Null means the value was never set, which is not the same as false; unboxing null throws
     * NullPointerException.
     */
    public Boolean getAllowChangeOwner() {
        return allowChangeOwner;
    }

    public static class Builder {
        private Boolean allowChangeOwner;

        public Builder allowChangeOwner(Boolean allowChangeOwner) {
            this.allowChangeOwner = allowChangeOwner;
            return this;
        }

        public OrdinaryUserPrivilegePolicy build() {
            return new OrdinaryUserPrivilegePolicy(this);
        }
    }
}

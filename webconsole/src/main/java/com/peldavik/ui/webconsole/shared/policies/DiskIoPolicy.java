/*
 * Holds one Boolean flag set by the nested builder and copied into the policy by build; the policy
 * has no setter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether devices write file data bypassing the page cache.
 */
public class DiskIoPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean directIo;

    public DiskIoPolicy() {
    }

    public DiskIoPolicy(Builder builder) {
        this.directIo = builder.directIo;
    }

    /**
     * May return null when the flag was never set; unboxing that into a boolean throws
     * NullPointerException.
     */
    public Boolean getDirectIo() {
        return directIo;
    }

    public static class Builder {
        private Boolean directIo;

        public Builder directIo(Boolean directIo) {
            this.directIo = directIo;
            return this;
        }

        public DiskIoPolicy build() {
            return new DiskIoPolicy(this);
        }
    }
}

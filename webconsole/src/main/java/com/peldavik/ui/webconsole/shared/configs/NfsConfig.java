/*
 * Holds whether the NFS proxy is on and its export list, as a serializable value built through the
 * nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of the NFS proxy.
 */
public class NfsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a config built without enabled(...) is off.
     */
    private boolean enabled;
    private List<String> exports;

    public NfsConfig() {
    }

    public NfsConfig(Builder builder) {
        this.enabled = builder.enabled;
        // Shares the builder's list object; the list is null if exports(...) was never called.
        this.exports = builder.exports;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getExports() {
        return exports;
    }

    public static class Builder {
        private boolean enabled;
        private List<String> exports;

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder exports(List<String> exports) {
            this.exports = exports;
            return this;
        }

        public NfsConfig build() {
            return new NfsConfig(this);
        }
    }
}

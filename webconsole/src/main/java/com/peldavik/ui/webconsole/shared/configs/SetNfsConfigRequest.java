/*
 * Wraps one NfsConfig as a serializable request, built through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Replaces the settings of the NFS proxy.
 */
public class SetNfsConfigRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private NfsConfig config;

    public SetNfsConfigRequest() {
    }

    /**
     * Keeps the same NfsConfig object as the builder; it is null if config(...) was never called.
     */
    public SetNfsConfigRequest(Builder builder) {
        this.config = builder.config;
    }

    public NfsConfig getConfig() {
        return config;
    }

    public static class Builder {
        private NfsConfig config;

        public Builder config(NfsConfig config) {
            this.config = config;
            return this;
        }

        public SetNfsConfigRequest build() {
            return new SetNfsConfigRequest(this);
        }
    }
}

/*
 * Serializable holder of the cluster name, set once through the nested Builder and read through
 * its getter.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * General settings of the cluster.
 */
public class GeneralConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clusterName;

    public GeneralConfig() {
    }

    public GeneralConfig(Builder builder) {
        // Null when the builder's clusterName was never called; no blank or length check is made.
        this.clusterName = builder.clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public static class Builder {
        private String clusterName;

        public Builder clusterName(String clusterName) {
            this.clusterName = clusterName;
            return this;
        }

        public GeneralConfig build() {
            return new GeneralConfig(this);
        }
    }
}

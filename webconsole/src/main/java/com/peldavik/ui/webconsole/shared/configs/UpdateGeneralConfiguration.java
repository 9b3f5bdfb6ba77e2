/*
 * Carries a new cluster name as a serializable update, built through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Changes the general settings of the cluster.
 */
public class UpdateGeneralConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clusterName;

    public UpdateGeneralConfiguration() {
    }

    /**
     * Copies the name as given; it is null if clusterName(...) was never called, and it is not
     * trimmed or checked.
     */
    public UpdateGeneralConfiguration(Builder builder) {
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

        /**
         * Each call returns a new update with the builder's current name.
         */
        public UpdateGeneralConfiguration build() {
            return new UpdateGeneralConfiguration(this);
        }
    }
}

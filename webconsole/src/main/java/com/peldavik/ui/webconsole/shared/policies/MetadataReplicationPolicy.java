/*
 * Keeps one optional Integer replica count, set on the nested builder and copied into the policy
 * by build; the policy itself has only a getter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Number of replicas of the metadata of a volume.
 */
public class MetadataReplicationPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer replicationFactor;

    public MetadataReplicationPolicy() {
    }

    public MetadataReplicationPolicy(Builder builder) {
        this.replicationFactor = builder.replicationFactor;
    }

    public Integer getReplicationFactor() {
        return replicationFactor;
    }

    public static class Builder {
        private Integer replicationFactor;

        /**
         * Accepts any Integer, zero, negative or null; no range is enforced here.
         */
        public Builder replicationFactor(Integer replicationFactor) {
            this.replicationFactor = replicationFactor;
            return this;
        }

        public MetadataReplicationPolicy build() {
            return new MetadataReplicationPolicy(this);
        }
    }
}

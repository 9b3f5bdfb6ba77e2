/*
 * Holds four optional layout numbers: replication factor, stripe width, block size and object size
 * in bytes. Every field is boxed, so null means unset. The Builder copies the values verbatim with
 * no range or consistency checks, so a zero or negative factor, or a block size larger than the
 * object size, passes through unchanged.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Layout of replicated files.
 */
public class ReplicationRedundancyDetailsPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer replicationFactor;
    private Integer stripeWidth;
    /**
     * Byte sizes use Long, which holds values beyond Integer.MAX_VALUE (2147483647).
     */
    private Long blockSizeBytes;
    private Long objectSizeBytes;

    public ReplicationRedundancyDetailsPolicy() {
    }

    /**
     * Copies the four values as given; a builder never given a value leaves that field null.
     */
    public ReplicationRedundancyDetailsPolicy(Builder builder) {
        this.replicationFactor = builder.replicationFactor;
        this.stripeWidth = builder.stripeWidth;
        this.blockSizeBytes = builder.blockSizeBytes;
        this.objectSizeBytes = builder.objectSizeBytes;
    }

    public Integer getReplicationFactor() {
        return replicationFactor;
    }

    public Integer getStripeWidth() {
        return stripeWidth;
    }

    public Long getBlockSizeBytes() {
        return blockSizeBytes;
    }

    public Long getObjectSizeBytes() {
        return objectSizeBytes;
    }

    /**
     * Setters chain by returning this; unset fields stay null in the result.
     */
    public static class Builder {
        private Integer replicationFactor;
        private Integer stripeWidth;
        private Long blockSizeBytes;
        private Long objectSizeBytes;

        public Builder replicationFactor(Integer replicationFactor) {
            this.replicationFactor = replicationFactor;
            return this;
        }

        public Builder stripeWidth(Integer stripeWidth) {
            this.stripeWidth = stripeWidth;
            return this;
        }

        public Builder blockSizeBytes(Long blockSizeBytes) {
            this.blockSizeBytes = blockSizeBytes;
            return this;
        }

        public Builder objectSizeBytes(Long objectSizeBytes) {
            this.objectSizeBytes = objectSizeBytes;
            return this;
        }

        public ReplicationRedundancyDetailsPolicy build() {
            return new ReplicationRedundancyDetailsPolicy(this);
        }
    }
}

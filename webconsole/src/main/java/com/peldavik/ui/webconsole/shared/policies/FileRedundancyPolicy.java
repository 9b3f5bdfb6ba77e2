/*
 * Stores one Redundancy choice from the nested builder; build copies it into a new policy, and a
 * builder or no-arg construction without a choice leaves it null.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How files are made redundant.
 */
public class FileRedundancyPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * AUTO_WRITE_SEQUENTIAL is the one value with no counterpart in
     * FileRecodePolicy.TargetRedundancy.
     */
    public enum Redundancy {
        AUTO_WRITE_SEQUENTIAL, REPLICATION, EC
    }

    private Redundancy redundancy;

    public FileRedundancyPolicy() {
    }

    public FileRedundancyPolicy(Builder builder) {
        this.redundancy = builder.redundancy;
    }

    public Redundancy getRedundancy() {
        return redundancy;
    }

    public static class Builder {
        private Redundancy redundancy;

        public Builder redundancy(Redundancy redundancy) {
            this.redundancy = redundancy;
            return this;
        }

        public FileRedundancyPolicy build() {
            return new FileRedundancyPolicy(this);
        }
    }
}

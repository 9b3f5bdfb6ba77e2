/*
 * Holds one TargetRedundancy choice, set on the nested builder and copied into the policy by
 * build; the no-arg constructor leaves it null.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * The redundancy files are recoded to.
 */
public class FileRecodePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DefaultPolicies starts with EC. This is a separate enum from FileRedundancyPolicy.Redundancy
     * even though both have REPLICATION and EC, so a value of one cannot be passed as the other.
     */
    public enum TargetRedundancy {
        REPLICATION, EC
    }

    private TargetRedundancy targetRedundancy;

    public FileRecodePolicy() {
    }

    public FileRecodePolicy(Builder builder) {
        this.targetRedundancy = builder.targetRedundancy;
    }

    public TargetRedundancy getTargetRedundancy() {
        return targetRedundancy;
    }

    public static class Builder {
        private TargetRedundancy targetRedundancy;

        public Builder targetRedundancy(TargetRedundancy targetRedundancy) {
            this.targetRedundancy = targetRedundancy;
            return this;
        }

        public FileRecodePolicy build() {
            return new FileRecodePolicy(this);
        }
    }
}

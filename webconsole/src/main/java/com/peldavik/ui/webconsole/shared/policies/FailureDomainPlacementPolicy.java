/*
 * Stores one Type value chosen on the builder and copied into the policy by build; a policy from
 * the no-arg constructor, or from a builder whose type was never set, has a null type.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Spreads the replicas of data or metadata over failure domains of one type.
 */
public class FailureDomainPlacementPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reordering these constants changes their ordinal() values.
     */
    public enum Type {
        DISK, MACHINE, RACK, POWER_1, POWER_2, ROOM, METRO
    }

    private Type type;

    public FailureDomainPlacementPolicy() {
    }

    public FailureDomainPlacementPolicy(Builder builder) {
        this.type = builder.type;
    }

    public Type getType() {
        return type;
    }

    public static class Builder {
        private Type type;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public FailureDomainPlacementPolicy build() {
            return new FailureDomainPlacementPolicy(this);
        }
    }
}

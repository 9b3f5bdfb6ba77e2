/*
 * Holds a name, a description and a Policies value, filled either by the nested Builder or left
 * empty by the no-argument constructor. There are no setters, so fields change only through
 * construction. The Builder collects values through chained calls, and build passes the builder
 * itself to the constructor, which copies the three fields.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * A named set of policies that a rule can use instead of its own.
 */
public class PolicyPreset implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private Policies policies;

    /**
     * Leaves name, description and policies all null.
     */
    public PolicyPreset() {
    }

    /**
     * Copies references, so the Policies object is shared with the builder rather than duplicated.
     */
    public PolicyPreset(Builder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.policies = builder.policies;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Policies getPolicies() {
        return policies;
    }

    /**
     * Each setter returns this so calls chain; any field never set stays null in the built preset.
     */
    public static class Builder {
        private String name;
        private String description;
        private Policies policies;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder policies(Policies policies) {
            this.policies = policies;
            return this;
        }

        public PolicyPreset build() {
            return new PolicyPreset(this);
        }
    }
}

/*
 * Describes one policy rule: identity fields, on and ordering state, a PriorScope, the PolicyScope
 * it targets, and either its own Policies, a PolicyPreset, both or neither. Rules are built
 * through the nested Builder, whose build hands itself to a constructor copying all eleven fields.
 * No setters exist. The nullable Boolean and Integer fields each have an AsPrimitive accessor that
 * folds null into false or -1, so callers can test or compare without null checks.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Policies applied to a scope. Rules of a more specific prior scope win; within one,
 * the ordering number decides.
 */
public class PolicyRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * compareTo ranks VOLUME lowest and GLOBAL_DEFAULT highest by declaration order; reordering
     * the constants changes that ranking and every ordinal.
     */
    public enum PriorScope {
        VOLUME, TENANT, GLOBAL, GLOBAL_DEFAULT
    }

    private String uuid;
    private String name;
    private String description;
    private String creator;
    /**
     * Boxed so that null can mean not set; the AsPrimitive accessors below turn that null into
     * false.
     */
    private Boolean isDefault;
    private Boolean enabled;
    /**
     * Boxed; getOrderingNumberAsPrimitive maps null to -1.
     */
    private Integer orderingNumber;
    private PriorScope priorScope;
    private PolicyScope scope;
    /**
     * Nothing here chooses between policies and policyPreset; both may be set at once or both left
     * null.
     */
    private Policies policies;
    private PolicyPreset policyPreset;

    public PolicyRule() {
    }

    /**
     * Copies references only, so scope, policies and preset objects are shared with the builder.
     */
    public PolicyRule(Builder builder) {
        this.uuid = builder.uuid;
        this.name = builder.name;
        this.description = builder.description;
        this.creator = builder.creator;
        this.isDefault = builder.isDefault;
        this.enabled = builder.enabled;
        this.orderingNumber = builder.orderingNumber;
        this.priorScope = builder.priorScope;
        this.scope = builder.scope;
        this.policies = builder.policies;
        this.policyPreset = builder.policyPreset;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreator() {
        return creator;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getOrderingNumber() {
        return orderingNumber;
    }

    public PriorScope getPriorScope() {
        return priorScope;
    }

    public PolicyScope getScope() {
        return scope;
    }

    public Policies getPolicies() {
        return policies;
    }

    public PolicyPreset getPolicyPreset() {
        return policyPreset;
    }

    /**
     * Checks null before unboxing, so it never throws: null gives false, Boolean.FALSE gives
     * false, Boolean.TRUE gives true.
     */
    public boolean getIsDefaultAsPrimitive() {
        return isDefault != null && isDefault;
    }

    /**
     * Same folding as getIsDefaultAsPrimitive: an unset enabled flag reads as false.
     */
    public boolean getEnabledAsPrimitive() {
        return enabled != null && enabled;
    }

    /**
     * @return the ordering number, or -1 for a rule without one
     */
    public int getOrderingNumberAsPrimitive() {
        // Example: 5 gives 5, null gives -1; a stored -1 cannot be told apart from a missing
        // number through this accessor.
        return orderingNumber == null ? -1 : orderingNumber;
    }

    /**
     * build may be called more than once; each call makes a new rule, but all share the same
     * scope, policies and preset references.
     */
    public static class Builder {
        private String uuid;
        private String name;
        private String description;
        private String creator;
        private Boolean isDefault;
        private Boolean enabled;
        private Integer orderingNumber;
        private PriorScope priorScope;
        private PolicyScope scope;
        private Policies policies;
        private PolicyPreset policyPreset;

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder creator(String creator) {
            this.creator = creator;
            return this;
        }

        public Builder isDefault(Boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder orderingNumber(Integer orderingNumber) {
            this.orderingNumber = orderingNumber;
            return this;
        }

        public Builder priorScope(PriorScope priorScope) {
            this.priorScope = priorScope;
            return this;
        }

        public Builder scope(PolicyScope scope) {
            this.scope = scope;
            return this;
        }

        public Builder policies(Policies policies) {
            this.policies = policies;
            return this;
        }

        public Builder policyPreset(PolicyPreset policyPreset) {
            this.policyPreset = policyPreset;
            return this;
        }

        public PolicyRule build() {
            return new PolicyRule(this);
        }
    }
}

/*
 * Describes placement through a list of required tags, a list of forbidden tags, a softening flag
 * and an automatic-constraints mode. All four are nullable and are set through the Builder, whose
 * build copies them into a new policy. Nothing checks that the lists are disjoint, so a tag may be
 * both required and forbidden.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;
import java.util.List;

/**
 * Places data or metadata on devices by their tags.
 */
public class TagBasedPlacementPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null automaticConstraints field is distinct from NONE; nothing here maps one to the other.
     */
    public enum AutomaticConstraints {
        NONE, AUTOMATIC_HDD_SSD
    }

    private List<String> requiredTags;
    private List<String> forbiddenTags;
    /**
     * Boxed: null, false and true are three states, and the primitive accessor below folds null
     * into false.
     */
    private Boolean softenTagRequirements;
    private AutomaticConstraints automaticConstraints;

    public TagBasedPlacementPolicy() {
    }

    /**
     * Both lists are shared by reference with the builder and with whoever passed them in.
     */
    public TagBasedPlacementPolicy(Builder builder) {
        this.requiredTags = builder.requiredTags;
        this.forbiddenTags = builder.forbiddenTags;
        this.softenTagRequirements = builder.softenTagRequirements;
        this.automaticConstraints = builder.automaticConstraints;
    }

    public List<String> getRequiredTags() {
        return requiredTags;
    }

    public List<String> getForbiddenTags() {
        return forbiddenTags;
    }

    public Boolean getSoftenTagRequirements() {
        return softenTagRequirements;
    }

    public AutomaticConstraints getAutomaticConstraints() {
        return automaticConstraints;
    }

    /**
     * Null counts as false: the required tags are strict.
     */
    public boolean getSoftenTagRequirementsAsPrimitive() {
        // The null test runs before unboxing, so null gives false without a NullPointerException
        // and Boolean.TRUE gives true.
        return softenTagRequirements != null && softenTagRequirements;
    }

    /**
     * Setters chain; fields never set stay null in the built policy.
     */
    public static class Builder {
        private List<String> requiredTags;
        private List<String> forbiddenTags;
        private Boolean softenTagRequirements;
        private AutomaticConstraints automaticConstraints;

        public Builder requiredTags(List<String> requiredTags) {
            this.requiredTags = requiredTags;
            return this;
        }

        public Builder forbiddenTags(List<String> forbiddenTags) {
            this.forbiddenTags = forbiddenTags;
            return this;
        }

        public Builder softenTagRequirements(Boolean softenTagRequirements) {
            this.softenTagRequirements = softenTagRequirements;
            return this;
        }

        public Builder automaticConstraints(AutomaticConstraints automaticConstraints) {
            this.automaticConstraints = automaticConstraints;
            return this;
        }

        public TagBasedPlacementPolicy build() {
            return new TagBasedPlacementPolicy(this);
        }
    }
}

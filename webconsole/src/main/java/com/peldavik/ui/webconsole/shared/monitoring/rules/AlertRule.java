/*
 * Describes an alert rule: its identifier, description, FiringRule severity and a list of named,
 * typed parameters. Each Parameter is a plain value made with a three-argument constructor, while
 * the rule itself is assembled by a Builder whose build() passes the builder to the constructor.
 */
package com.peldavik.ui.webconsole.shared.monitoring.rules;

import java.io.Serializable;
import java.util.List;

/**
 * An alert rule of the cluster: what it watches, its severity and its parameters.
 */
public class AlertRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A parameter of a rule, its value as text (a BYTES value in bytes).
     */
    public static class Parameter implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Tells how to read value: the text is a String for all three types, so a reader must
         * parse BYTES and NUMBER values itself.
         */
        public enum Type {
            BYTES, NUMBER, TEXT
        }

        private String name;
        private Type type;
        private String value;

        /**
         * Leaves name, type and value null; only the three-argument constructor sets them, since
         * there are no setters.
         */
        public Parameter() {
        }

        public Parameter(String name, Type type, String value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    private String ruleIdentifier;
    private String description;
    /**
     * Reuses FiringRule.Severity, so both types share the same three levels, ERROR, WARNING and
     * INFO.
     */
    private FiringRule.Severity severity;
    /**
     * Held by reference from the builder, so a list changed after build() changes this rule; it is
     * null unless the builder sets it.
     */
    private List<Parameter> parameters;

    public AlertRule() {
    }

    public AlertRule(Builder builder) {
        this.ruleIdentifier = builder.ruleIdentifier;
        this.description = builder.description;
        this.severity = builder.severity;
        this.parameters = builder.parameters;
    }

    public String getRuleIdentifier() {
        return ruleIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public FiringRule.Severity getSeverity() {
        return severity;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public static class Builder {
        private String ruleIdentifier;
        private String description;
        private FiringRule.Severity severity;
        private List<Parameter> parameters;

        public Builder ruleIdentifier(String ruleIdentifier) {
            this.ruleIdentifier = ruleIdentifier;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder severity(FiringRule.Severity severity) {
            this.severity = severity;
            return this;
        }

        public Builder parameters(List<Parameter> parameters) {
            this.parameters = parameters;
            return this;
        }

        public AlertRule build() {
            return new AlertRule(this);
        }
    }
}

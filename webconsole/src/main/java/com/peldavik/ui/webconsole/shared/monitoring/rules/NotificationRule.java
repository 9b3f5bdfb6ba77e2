/*
 * Holds a notification rule's name, the alert rule identifiers it reacts to and its recipients,
 * set through a Builder and read through getters.
 */
package com.peldavik.ui.webconsole.shared.monitoring.rules;

import java.io.Serializable;
import java.util.List;

/**
 * A notification rule of the cluster: who is mailed when which alert rules fire.
 */
public class NotificationRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<String> ruleIdentifiers;
    /**
     * Both lists are stored as given, without copying or checking their entries; null stays null.
     */
    private List<String> recipients;

    public NotificationRule() {
    }

    /**
     * Copies the builder's references, so the name is fixed but both lists remain shared with the
     * builder's caller.
     */
    public NotificationRule(Builder builder) {
        this.name = builder.name;
        this.ruleIdentifiers = builder.ruleIdentifiers;
        this.recipients = builder.recipients;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the alert rules that trigger a notification; empty for all
     */
    public List<String> getRuleIdentifiers() {
        return ruleIdentifiers;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String name;
        private List<String> ruleIdentifiers;
        private List<String> recipients;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The last call wins; by the getter's comment, an empty list stands for all rules.
         */
        public Builder ruleIdentifiers(List<String> ruleIdentifiers) {
            this.ruleIdentifiers = ruleIdentifiers;
            return this;
        }

        public Builder recipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public NotificationRule build() {
            return new NotificationRule(this);
        }
    }
}

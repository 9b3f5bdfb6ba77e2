/*
 * Represents one firing alert and derives two display values from its fields. determineStatus
 * folds the silenced and acknowledged flags and the severity into one Status, and determineSubject
 * reads the Subject from the prefix of the rule identifier. Objects are made through a Builder
 * whose build() copies all five fields; both flags default to false.
 */
package com.peldavik.ui.webconsole.shared.monitoring.rules;

import java.io.Serializable;

/**
 * An alert: a rule that currently fires. The rule identifier starts with its
 * subject, for example {@code volume/has_no_primary}.
 */
public class FiringRule implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Severity {
        ERROR, WARNING, INFO
    }

    /**
     * Its first three constants share their names with Severity, which determineStatus relies on;
     * renaming either side breaks the valueOf lookup.
     */
    public enum Status {
        ERROR, WARNING, INFO, SILENCED, ACKNOWLEDGED
    }

    public enum Subject {
        VOLUME, CLIENT, DB, CONFIGURATION, SERVICE, DEVICE, MISC
    }

    private String ruleIdentifier;
    private String userMessage;
    private Severity severity;
    private boolean silenced;
    private boolean acknowledged;

    public FiringRule() {
    }

    public FiringRule(Builder builder) {
        this.ruleIdentifier = builder.ruleIdentifier;
        this.userMessage = builder.userMessage;
        this.severity = builder.severity;
        this.silenced = builder.silenced;
        this.acknowledged = builder.acknowledged;
    }

    public String getRuleIdentifier() {
        return ruleIdentifier;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public Severity getSeverity() {
        return severity;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * A silenced alert is SILENCED and an acknowledged one ACKNOWLEDGED; otherwise the severity
     * gives the status.
     */
    public Status determineStatus() {
        // Silenced is checked first, so an alert that is both silenced and acknowledged reports
        // SILENCED.
        if (silenced) {
            return Status.SILENCED;
        }
        if (acknowledged) {
            return Status.ACKNOWLEDGED;
        }
        // Maps by name, so WARNING becomes Status.WARNING; a null severity makes name() throw
        // NullPointerException.
        return Status.valueOf(severity.name());
    }

    /**
     * @return the subject named before the first '/' of the rule identifier, or MISC
     */
    public Subject determineSubject() {
        // A null identifier or one without '/' gives -1, and a leading '/' gives 0; both fail end
        // > 0 and fall through to MISC.
        int end = ruleIdentifier == null ? -1 : ruleIdentifier.indexOf('/');
        if (end > 0) {
            // Only the text before the first '/' counts: volume/has_no_primary gives index 6 and
            // prefix VOLUME, and service/a/b gives SERVICE. An unknown prefix such as foo finds no
            // match in the loop and yields MISC.
            String prefix = ruleIdentifier.substring(0, end).toUpperCase();
            for (Subject subject : Subject.values()) {
                if (subject.name().equals(prefix)) {
                    return subject;
                }
            }
        }
        return Subject.MISC;
    }

    public static class Builder {
        private String ruleIdentifier;
        private String userMessage;
        private Severity severity;
        private boolean silenced;
        private boolean acknowledged;

        public Builder ruleIdentifier(String ruleIdentifier) {
            this.ruleIdentifier = ruleIdentifier;
            return this;
        }

        public Builder userMessage(String userMessage) {
            this.userMessage = userMessage;
            return this;
        }

        public Builder severity(Severity severity) {
            this.severity = severity;
            return this;
        }

        public Builder silenced(boolean silenced) {
            this.silenced = silenced;
            return this;
        }

        public Builder acknowledged(boolean acknowledged) {
            this.acknowledged = acknowledged;
            return this;
        }

        public FiringRule build() {
            return new FiringRule(this);
        }
    }
}

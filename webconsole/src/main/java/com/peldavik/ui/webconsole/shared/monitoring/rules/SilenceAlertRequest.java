/*
 * Pairs an alert rule identifier with a duration, set through a Builder and read through getters.
 */
package com.peldavik.ui.webconsole.shared.monitoring.rules;

import java.io.Serializable;

/**
 * Silences an alert for a while.
 */
public class SilenceAlertRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleIdentifier;
    /**
     * A primitive long, so an unset duration is 0 rather than null; no range or sign check happens
     * here.
     */
    private long silenceDurationS;

    public SilenceAlertRequest() {
    }

    /**
     * Each build() creates a new request from the builder's current values.
     */
    public SilenceAlertRequest(Builder builder) {
        this.ruleIdentifier = builder.ruleIdentifier;
        this.silenceDurationS = builder.silenceDurationS;
    }

    public String getRuleIdentifier() {
        return ruleIdentifier;
    }

    public long getSilenceDurationS() {
        return silenceDurationS;
    }

    public static class Builder {
        private String ruleIdentifier;
        private long silenceDurationS;

        public Builder ruleIdentifier(String ruleIdentifier) {
            this.ruleIdentifier = ruleIdentifier;
            return this;
        }

        /**
         * Stored as given; negative values and 0 pass through unchanged to whoever handles the
         * request.
         */
        public Builder silenceDurationS(long silenceDurationS) {
            this.silenceDurationS = silenceDurationS;
            return this;
        }

        public SilenceAlertRequest build() {
            return new SilenceAlertRequest(this);
        }
    }
}

/*
 * Serializable holder of one optional fraction, filled through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * How evenly a rebalance task spreads the usage of devices.
 */
public class RebalanceSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Float rather than a float, so it can be null when never set. Callers that unbox it
     * without checking for null get a NullPointerException.
     */
    private Float keepUsageWithinBandFraction;

    public RebalanceSettings() {
    }

    public RebalanceSettings(Builder builder) {
        this.keepUsageWithinBandFraction = builder.keepUsageWithinBandFraction;
    }

    public Float getKeepUsageWithinBandFraction() {
        return keepUsageWithinBandFraction;
    }

    public static class Builder {
        private Float keepUsageWithinBandFraction;

        public Builder keepUsageWithinBandFraction(Float keepUsageWithinBandFraction) {
            this.keepUsageWithinBandFraction = keepUsageWithinBandFraction;
            return this;
        }

        public RebalanceSettings build() {
            return new RebalanceSettings(this);
        }
    }
}

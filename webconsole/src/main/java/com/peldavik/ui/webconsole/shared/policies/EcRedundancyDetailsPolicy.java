/*
 * Holds two optional Integer counts, data stripes and parity stripes, each set with its own
 * builder call and copied together by the constructor; either may stay null while the other is
 * set.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Layout of erasure coded files.
 */
public class EcRedundancyDetailsPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer dataStripeCount;
    private Integer parityStripeCount;

    public EcRedundancyDetailsPolicy() {
    }

    public EcRedundancyDetailsPolicy(Builder builder) {
        this.dataStripeCount = builder.dataStripeCount;
        this.parityStripeCount = builder.parityStripeCount;
    }

    public Integer getDataStripeCount() {
        return dataStripeCount;
    }

    public Integer getParityStripeCount() {
        return parityStripeCount;
    }

    public static class Builder {
        private Integer dataStripeCount;
        private Integer parityStripeCount;

        public Builder dataStripeCount(Integer dataStripeCount) {
            this.dataStripeCount = dataStripeCount;
            return this;
        }

        /**
         * Nothing checks the counts against each other or rejects zero or negative values; a
         * layout of 4 data and 2 parity stripes needs both setters called before build.
         */
        public Builder parityStripeCount(Integer parityStripeCount) {
            this.parityStripeCount = parityStripeCount;
            return this;
        }

        public EcRedundancyDetailsPolicy build() {
            return new EcRedundancyDetailsPolicy(this);
        }
    }
}

/*
 * Wraps one Boolean, computeOnClient, filled from the nested builder when build passes itself to
 * the constructor; the no-arg constructor leaves it null.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Whether clients compute the parity of erasure coded files.
 */
public class EcParityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean computeOnClient;

    public EcParityPolicy() {
    }

    public EcParityPolicy(Builder builder) {
        this.computeOnClient = builder.computeOnClient;
    }

    /**
     * Gives three states, not two: true, false, or null for not set; test for null before
     * unboxing.
     */
    public Boolean getComputeOnClient() {
        return computeOnClient;
    }

    public static class Builder {
        private Boolean computeOnClient;

        public Builder computeOnClient(Boolean computeOnClient) {
            this.computeOnClient = computeOnClient;
            return this;
        }

        public EcParityPolicy build() {
            return new EcParityPolicy(this);
        }
    }
}

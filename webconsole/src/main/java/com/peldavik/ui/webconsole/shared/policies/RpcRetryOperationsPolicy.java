/*
 * Wraps one optional Long timeout built through the Builder. Null means unset, and the value is
 * copied without checks, so zero or negative values pass through.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How long clients retry failing operations.
 */
public class RpcRetryOperationsPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long retryTimeoutS;

    public RpcRetryOperationsPolicy() {
    }

    /**
     * A builder that was never given a timeout yields null here.
     */
    public RpcRetryOperationsPolicy(Builder builder) {
        this.retryTimeoutS = builder.retryTimeoutS;
    }

    public Long getRetryTimeoutS() {
        return retryTimeoutS;
    }

    public static class Builder {
        private Long retryTimeoutS;

        public Builder retryTimeoutS(Long retryTimeoutS) {
            this.retryTimeoutS = retryTimeoutS;
            return this;
        }

        public RpcRetryOperationsPolicy build() {
            return new RpcRetryOperationsPolicy(this);
        }
    }
}

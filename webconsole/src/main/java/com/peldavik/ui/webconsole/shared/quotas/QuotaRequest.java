/*
 * Serializable request with no fields; its Builder and both constructors produce an empty
 * instance.
 */
package com.peldavik.ui.webconsole.shared.quotas;

import java.io.Serializable;

/**
 * Asks for all quotas.
 */
public class QuotaRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public QuotaRequest() {
    }

    public QuotaRequest(Builder builder) {
    }

    public static class Builder {
        public QuotaRequest build() {
            return new QuotaRequest(this);
        }
    }
}

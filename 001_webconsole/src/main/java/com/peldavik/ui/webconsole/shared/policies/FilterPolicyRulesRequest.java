package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Asks for all policy rules.
 */
public class FilterPolicyRulesRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public FilterPolicyRulesRequest() {
    }

    public FilterPolicyRulesRequest(Builder builder) {
    }

    public static class Builder {
        public FilterPolicyRulesRequest build() {
            return new FilterPolicyRulesRequest(this);
        }
    }
}

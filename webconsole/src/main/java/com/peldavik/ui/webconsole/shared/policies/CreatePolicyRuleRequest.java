/*
 * Wraps one PolicyRule for a create call, set through a Builder and read through getPolicyRule.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Creates a policy rule.
 */
public class CreatePolicyRuleRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private PolicyRule policyRule;

    public CreatePolicyRuleRequest() {
    }

    public CreatePolicyRuleRequest(Builder builder) {
        // Stores the same PolicyRule object the builder holds, not a copy, and is null if the
        // builder never set one.
        this.policyRule = builder.policyRule;
    }

    public PolicyRule getPolicyRule() {
        return policyRule;
    }

    public static class Builder {
        private PolicyRule policyRule;

        public Builder policyRule(PolicyRule policyRule) {
            this.policyRule = policyRule;
            return this;
        }

        public CreatePolicyRuleRequest build() {
            return new CreatePolicyRuleRequest(this);
        }
    }
}

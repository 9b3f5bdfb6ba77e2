/*
 * Names a policy rule by its identifier string and gives the direction of a priority change, set
 * through a Builder and read through getters.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Moves a policy rule one step up or down within its scope.
 */
public class ChangePolicyRulePriorityRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With only two constants, moving a rule several places takes several requests.
     */
    public enum PriorityChange {
        INCREASE, DECREASE
    }

    /**
     * Taken as given; nothing here checks the string's format, and both fields are null if unset.
     */
    private String policyRuleUuid;
    private PriorityChange priorityChange;

    public ChangePolicyRulePriorityRequest() {
    }

    /**
     * Copies both values, so the builder can be reused for the next request.
     */
    public ChangePolicyRulePriorityRequest(Builder builder) {
        this.policyRuleUuid = builder.policyRuleUuid;
        this.priorityChange = builder.priorityChange;
    }

    public String getPolicyRuleUuid() {
        return policyRuleUuid;
    }

    public PriorityChange getPriorityChange() {
        return priorityChange;
    }

    public static class Builder {
        private String policyRuleUuid;
        private PriorityChange priorityChange;

        public Builder policyRuleUuid(String policyRuleUuid) {
            this.policyRuleUuid = policyRuleUuid;
            return this;
        }

        public Builder priorityChange(PriorityChange priorityChange) {
            this.priorityChange = priorityChange;
            return this;
        }

        public ChangePolicyRulePriorityRequest build() {
            return new ChangePolicyRulePriorityRequest(this);
        }
    }
}

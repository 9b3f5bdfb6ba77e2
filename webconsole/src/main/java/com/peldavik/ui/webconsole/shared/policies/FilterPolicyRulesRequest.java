/*
 * Holds two optional String filters, a volume UUID and a tenant id, each set by its own builder
 * call and copied into the request by build.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Asks for all policy rules, or only for those in effect for one volume or one tenant (the
 * effective policy query).
 */
public class FilterPolicyRulesRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here prevents both filters from being set together, or checks the strings' format;
     * an empty string is stored as is, distinct from null.
     */
    private String effectiveForVolumeUuid;
    private String effectiveForTenantId;

    public FilterPolicyRulesRequest() {
    }

    public FilterPolicyRulesRequest(Builder builder) {
        this.effectiveForVolumeUuid = builder.effectiveForVolumeUuid;
        this.effectiveForTenantId = builder.effectiveForTenantId;
    }

    public String getEffectiveForVolumeUuid() {
        return effectiveForVolumeUuid;
    }

    public String getEffectiveForTenantId() {
        return effectiveForTenantId;
    }

    public static class Builder {
        private String effectiveForVolumeUuid;
        private String effectiveForTenantId;

        public Builder effectiveForVolumeUuid(String effectiveForVolumeUuid) {
            this.effectiveForVolumeUuid = effectiveForVolumeUuid;
            return this;
        }

        /**
         * Calling a setter again replaces the earlier value; passing null clears it.
         */
        public Builder effectiveForTenantId(String effectiveForTenantId) {
            this.effectiveForTenantId = effectiveForTenantId;
            return this;
        }

        public FilterPolicyRulesRequest build() {
            return new FilterPolicyRulesRequest(this);
        }
    }
}

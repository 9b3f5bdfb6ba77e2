/*
 * Holds an optional tenant id and an optional label name, both nullable, and nothing requires that
 * exactly one be set. PolicyScope.extractTenantLabelNames reads labelName and skips it when null
 * or empty.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Selects tenants by id or by the name of a label they carry.
 */
public class TenantScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;
    private String labelName;

    public TenantScope() {
    }

    /**
     * Copies both strings as given; unset ones stay null.
     */
    public TenantScope(Builder builder) {
        this.tenantId = builder.tenantId;
        this.labelName = builder.labelName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getLabelName() {
        return labelName;
    }

    public static class Builder {
        private String tenantId;
        private String labelName;

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder labelName(String labelName) {
            this.labelName = labelName;
            return this;
        }

        public TenantScope build() {
            return new TenantScope(this);
        }
    }
}

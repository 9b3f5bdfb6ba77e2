/*
 * Serializable request wrapping one TenantConfig, set through the nested Builder. getTenant
 * returns the same reference the builder received, without copying, and null if it was never set.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Creates a tenant.
 */
public class CreateTenantRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private TenantConfig tenant;

    public CreateTenantRequest() {
    }

    public CreateTenantRequest(Builder builder) {
        this.tenant = builder.tenant;
    }

    public TenantConfig getTenant() {
        return tenant;
    }

    public static class Builder {
        private TenantConfig tenant;

        public Builder tenant(TenantConfig tenant) {
            this.tenant = tenant;
            return this;
        }

        public CreateTenantRequest build() {
            return new CreateTenantRequest(this);
        }
    }
}

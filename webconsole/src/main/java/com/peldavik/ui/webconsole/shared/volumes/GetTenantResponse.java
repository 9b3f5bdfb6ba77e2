/*
 * Serializable response wrapping a list of TenantDescriptor, set through the nested Builder and
 * stored without copying. A response built without calling tenants holds a null list rather than
 * an empty one, so callers iterating getTenants must check for null first.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

/**
 * The tenants found for a tenant request.
 */
public class GetTenantResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TenantDescriptor> tenants;

    public GetTenantResponse() {
    }

    public GetTenantResponse(Builder builder) {
        this.tenants = builder.tenants;
    }

    public List<TenantDescriptor> getTenants() {
        return tenants;
    }

    public static class Builder {
        private List<TenantDescriptor> tenants;

        public Builder tenants(List<TenantDescriptor> tenants) {
            this.tenants = tenants;
            return this;
        }

        public GetTenantResponse build() {
            return new GetTenantResponse(this);
        }
    }
}

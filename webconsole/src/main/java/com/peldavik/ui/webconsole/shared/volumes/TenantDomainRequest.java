/*
 * A serializable request whose type selects between two kinds of tenant query. The type and an
 * optional list of tenant ids are set through the builder, then read through getters.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for all tenants, or resolves the names of the given tenant ids.
 */
public class TenantDomainRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The receiver decides how tenantIds is used for each type.
     */
    public enum RequestType {
        GET_TENANTS, RESOLVE_NAMES
    }

    private RequestType requestType;
    private List<String> tenantIds;

    public TenantDomainRequest() {
    }

    /**
     * Nothing here ties tenantIds to the request type. A GET_TENANTS request may carry ids, and a
     * RESOLVE_NAMES request may leave them null.
     */
    public TenantDomainRequest(Builder builder) {
        this.requestType = builder.requestType;
        this.tenantIds = builder.tenantIds;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public List<String> getTenantIds() {
        return tenantIds;
    }

    public static class Builder {
        private RequestType requestType;
        private List<String> tenantIds;

        public Builder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder tenantIds(List<String> tenantIds) {
            this.tenantIds = tenantIds;
            return this;
        }

        public TenantDomainRequest build() {
            return new TenantDomainRequest(this);
        }
    }
}

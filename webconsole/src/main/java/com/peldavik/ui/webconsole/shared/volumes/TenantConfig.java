/*
 * A serializable value holding a tenant's id, name and network list. It is filled once through its
 * builder, and the fields are never changed afterwards by any shown code.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

/**
 * A tenant with the networks its volumes may be reached from.
 */
public class TenantConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;
    private String name;
    private List<String> restrictToNetworks;

    /**
     * Leaves every field null, including the network list.
     */
    public TenantConfig() {
    }

    /**
     * Keeps the builder's list reference rather than copying it, so later changes to that list
     * show through the built config.
     */
    public TenantConfig(Builder builder) {
        this.tenantId = builder.tenantId;
        this.name = builder.name;
        this.restrictToNetworks = builder.restrictToNetworks;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, or null if the builder never set one.
     */
    public List<String> getRestrictToNetworks() {
        return restrictToNetworks;
    }

    public static class Builder {
        private String tenantId;
        private String name;
        private List<String> restrictToNetworks;

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder restrictToNetworks(List<String> restrictToNetworks) {
            this.restrictToNetworks = restrictToNetworks;
            return this;
        }

        public TenantConfig build() {
            return new TenantConfig(this);
        }
    }
}

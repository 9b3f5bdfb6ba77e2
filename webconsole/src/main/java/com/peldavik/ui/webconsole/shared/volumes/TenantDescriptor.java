/*
 * Pairs a TenantConfig with a list of AccountingResource entries. Unlike the builder-based classes
 * beside it, it is a mutable bean whose fields are set through setters after the no-arg
 * constructor.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;

import java.io.Serializable;
import java.util.List;

public class TenantDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private TenantConfig tenant;

    private List<AccountingResource> tenantUsage;

    public TenantDescriptor() {
    }

    public TenantConfig getTenant() {
        return tenant;
    }

    public void setTenant(TenantConfig tenant) {
        this.tenant = tenant;
    }

    public List<AccountingResource> getTenantUsage() {
        return tenantUsage;
    }

    public void setTenantUsage(List<AccountingResource> tenantUsage) {
        this.tenantUsage = tenantUsage;
    }
}

package com.peldavik.ui.webconsole.client.data;

import java.util.Collection;

/**
 * Resolves tenant ids to names from the tenants last loaded.
 */
public interface TenantResolver {

    /**
     * @return the tenant's name, null if the tenant is unknown
     */
    String getTenantName(String tenantId);

    Collection<String> getTenantIds();

    Collection<String> getTenantNames();
}

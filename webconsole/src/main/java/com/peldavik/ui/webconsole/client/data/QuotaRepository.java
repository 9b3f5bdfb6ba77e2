package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.quotas.Quota;

import java.util.Collection;

/**
 * The quotas last loaded.
 */
public interface QuotaRepository {

    /**
     * @return the tenant's quota, null if it has none
     */
    Quota getQuotaForTenant(String tenantId);

    /**
     * @return the quota of the volume in the given tenant, null if it has none
     */
    Quota getQuotaForVolume(String volumeUuid, String tenantId);

    Collection<Quota> getData();

    /**
     * @return the identifiers of the quotas' entities
     */
    Collection<String> getQuotaIdentifiers();
}

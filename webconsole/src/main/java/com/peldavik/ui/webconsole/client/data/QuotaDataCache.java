/*
 * Loads the quota list for a QuotaRequest through the RPC service. Each time the inherited model
 * hands over a new list, onDataUpdated rebuilds an index keyed by entity type and identifier.
 * Tenant and volume lookups read that index, while getData and getQuotaIdentifiers walk the cached
 * list itself, so index lookups reflect the list that onDataUpdated last received.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the quotas.
 */
@Singleton
public class QuotaDataCache extends AbstractDataModel<QuotaRequest, List<Quota>>
        implements QuotaRepository {

    private final XssuiServiceAsync rpcService;
    /** Entity type and identifier to the quota, e.g. "VOLUME/uuid". */
    private final Map<String, Quota> quotasByEntity = new HashMap<>();

    @Inject
    public QuotaDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(QuotaRequest request, AsyncCallback<List<Quota>> callback) {
        rpcService.getQuotas(request, callback);
    }

    @Override
    protected void onDataUpdated(List<Quota> data) {
        // The index is cleared first so that quotas dropped from the new list stop resolving. A
        // quota whose entity is null is skipped and can be reached only through getData.
        quotasByEntity.clear();
        for (Quota quota : data) {
            ConsumingEntity entity = quota.getEntity();
            if (entity != null) {
                // The lookups build keys the same way from ConsumingEntity.Type constants, so the
                // entity type's string form must match them. A later quota with the same key
                // replaces an earlier one.
                quotasByEntity.put(entity.getEntityType() + "/" + entity.getIdentifier(), quota);
            }
        }
    }

    @Override
    public Quota getQuotaForTenant(String tenantId) {
        return quotasByEntity.get(ConsumingEntity.Type.TENANT + "/" + tenantId);
    }

    @Override
    public Quota getQuotaForVolume(String volumeUuid, String tenantId) {
        Quota quota = quotasByEntity.get(ConsumingEntity.Type.VOLUME + "/" + volumeUuid);
        // The volume index ignores the tenant, so a hit whose entity belongs to a different tenant
        // is reported as no quota. The tenant ids are compared null-safely.
        return quota != null && Objects.equals(tenantId, quota.getEntity().getTenantId()) ? quota : null;
    }

    @Override
    public Collection<Quota> getData() {
        List<Quota> quotas = getCachedData();
        // Returns a read-only view of the cached list, or an empty list when nothing is cached, so
        // callers never get null.
        return quotas == null ? Collections.<Quota>emptyList() : Collections.unmodifiableList(quotas);
    }

    @Override
    public Collection<String> getQuotaIdentifiers() {
        // LinkedHashSet keeps the list order and drops repeated identifiers. Entities without an
        // identifier are skipped.
        Collection<String> identifiers = new LinkedHashSet<>();
        for (Quota quota : getData()) {
            if (quota.getEntity() != null && quota.getEntity().getIdentifier() != null) {
                identifiers.add(quota.getEntity().getIdentifier());
            }
        }
        return identifiers;
    }
}

/*
 * Loads tenants for a TenantDomainRequest through the RPC service, and onDataUpdated rebuilds an
 * id-to-name index from each response. Name and id lookups read only that index, while
 * getDataState derives the tenant id set straight from the response passed in. Create, update and
 * delete calls go to the service with the caller's callback wrapped by the base model's
 * markStaleOnSuccess.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.volumes.CreateTenantRequest;
import com.peldavik.ui.webconsole.shared.volumes.GetTenantResponse;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the tenants. Its data state is the set of tenant ids, whatever the group. Tenants are
 * created, changed and deleted through this cache, which then loads them again on the next
 * request.
 */
@Singleton
public class TenantDataCache extends AbstractDataModel<TenantDomainRequest, GetTenantResponse>
        implements TenantResolver {

    private final XssuiServiceAsync rpcService;
    /**
     * Insertion-ordered, so ids and names come back in response order. A repeated tenant id keeps
     * its first position but holds the later name.
     */
    private final Map<String, String> tenantNamesById = new LinkedHashMap<>();

    @Inject
    public TenantDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(TenantDomainRequest request, AsyncCallback<GetTenantResponse> callback) {
        rpcService.getTenants(request, callback);
    }

    @Override
    protected void onDataUpdated(GetTenantResponse data) {
        tenantNamesById.clear();
        // A null response or a null tenant list leaves the index empty instead of failing.
        if (data != null && data.getTenants() != null) {
            for (TenantDescriptor tenant : data.getTenants()) {
                // getTenant() is read for each descriptor and must be non-null.
                tenantNamesById.put(tenant.getTenant().getTenantId(), tenant.getTenant().getName());
            }
        }
    }

    @Override
    protected Object getDataState(GetTenantResponse data, String group) {
        // This is a plain HashSet of ids, so equality ignores both order and names; for example, a
        // renamed tenant yields an equal state.
        Set<String> state = new HashSet<>();
        if (data != null && data.getTenants() != null) {
            for (TenantDescriptor tenant : data.getTenants()) {
                state.add(tenant.getTenant().getTenantId());
            }
        }
        return state;
    }

    public void createTenant(CreateTenantRequest request, AsyncCallback<Void> callback) {
        // The caller's callback goes through markStaleOnSuccess, and update and delete below wrap
        // theirs the same way.
        rpcService.createTenant(request, markStaleOnSuccess(callback));
    }

    public void updateTenantConfiguration(TenantConfig tenant, AsyncCallback<Void> callback) {
        rpcService.updateTenantConfiguration(tenant, markStaleOnSuccess(callback));
    }

    public void deleteTenant(String tenantId, AsyncCallback<Void> callback) {
        rpcService.deleteTenant(tenantId, markStaleOnSuccess(callback));
    }

    @Override
    public String getTenantName(String tenantId) {
        return tenantNamesById.get(tenantId);
    }

    @Override
    public Collection<String> getTenantIds() {
        // Returns a copy, so the caller's list is not affected when the index is next rebuilt;
        // getTenantNames copies in the same way.
        return new ArrayList<>(tenantNamesById.keySet());
    }

    @Override
    public Collection<String> getTenantNames() {
        return new ArrayList<>(tenantNamesById.values());
    }
}

/*
 * Fetches the cluster's service descriptors through the RPC service. Whenever the inherited model
 * hands over new data, they are reindexed by service uuid. Both lookups read only that index.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the services of the cluster. The request takes no parameters ("").
 */
@Singleton
public class ServiceDataCache extends AbstractDataModel<String, List<ServiceDescriptor>>
        implements ServiceRepository {

    private final XssuiServiceAsync rpcService;
    /**
     * Insertion-ordered, so iteration follows the order of the last list received. A repeated uuid
     * keeps its earlier position but holds the later descriptor.
     */
    private final Map<String, ServiceDescriptor> servicesByUuid = new LinkedHashMap<>();

    @Inject
    public ServiceDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<List<ServiceDescriptor>> callback) {
        rpcService.getServices(callback);
    }

    @Override
    protected void onDataUpdated(List<ServiceDescriptor> data) {
        servicesByUuid.clear();
        for (ServiceDescriptor service : data) {
            servicesByUuid.put(service.getServiceUuid(), service);
        }
    }

    @Override
    public Map<String, ServiceDescriptor> getCompleteDataMap() {
        // Returns the live map rather than a copy, so its contents change under the caller on the
        // next reload.
        return servicesByUuid;
    }

    @Override
    public Collection<String> getHostnames() {
        // TreeSet sorts the names and merges services that share one; for example, three services
        // on two servers give two entries.
        Collection<String> hostnames = new TreeSet<>();
        for (ServiceDescriptor service : servicesByUuid.values()) {
            if (service.getServiceName() != null) {
                hostnames.add(service.getServiceName());
            }
        }
        return hostnames;
    }
}

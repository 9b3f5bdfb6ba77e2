/*
 * Fetches the network configuration through the shared RPC service for the inherited data model
 * and sends saves through the same service. Before a save goes out, the caller's callback is
 * passed through the base model's markStaleOnSuccess.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the network configuration, which is also saved through this cache. The request takes no
 * parameters ("").
 */
@Singleton
public class NetworkConfigDataCache extends AbstractDataModel<String, NetworkConfig> {

    private final XssuiServiceAsync rpcService;

    @Inject
    public NetworkConfigDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<NetworkConfig> callback) {
        // The request string is not forwarded, because the service call takes only the callback,
        // so every request key fetches the same configuration.
        rpcService.getNetworkConfig(callback);
    }

    public void setConfiguration(NetworkConfig config, AsyncCallback<Void> callback) {
        rpcService.setNetworkConfig(config, markStaleOnSuccess(callback));
    }
}

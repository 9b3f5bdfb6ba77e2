/*
 * Supplies the inherited data model with the NFS configuration, fetched through the injected RPC
 * service.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the NFS configuration. The request takes no parameters ("").
 */
@Singleton
public class NfsConfigDataCache extends AbstractDataModel<String, NfsConfig> {

    private final XssuiServiceAsync rpcService;

    @Inject
    public NfsConfigDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<NfsConfig> callback) {
        // The request string is ignored, so any request value leads to the same server call.
        rpcService.getNfsConfig(callback);
    }
}

package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the address of the directory service (the registry), which mount commands name. The
 * request takes no parameters ("").
 */
@Singleton
public class DirectoryServiceDataCache extends AbstractDataModel<String, String> {

    private final XssuiServiceAsync rpcService;

    @Inject
    public DirectoryServiceDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<String> callback) {
        rpcService.getDirectoryServiceAddress(callback);
    }
}

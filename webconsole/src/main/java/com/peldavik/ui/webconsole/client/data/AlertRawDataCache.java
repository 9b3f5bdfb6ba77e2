package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cache of the firing alerts. The request takes no parameters (""). XssuiGinModule hands out
 * AlertDataCache for it.
 */
@Singleton
public class AlertRawDataCache extends AbstractDataModel<String, List<FiringRule>> {

    private final XssuiServiceAsync rpcService;

    @Inject
    public AlertRawDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<List<FiringRule>> callback) {
        rpcService.getFiringRules(callback);
    }
}

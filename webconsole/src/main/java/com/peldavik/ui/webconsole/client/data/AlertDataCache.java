package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.client.XssuiServiceAsync;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cache of the firing alerts, bound for AlertRawDataCache in XssuiGinModule.
 */
@Singleton
public class AlertDataCache extends AlertRawDataCache {

    @Inject
    public AlertDataCache(XssuiServiceAsync rpcService) {
        super(rpcService);
    }
}

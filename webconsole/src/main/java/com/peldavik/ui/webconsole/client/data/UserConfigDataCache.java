/*
 * Supplies the inherited data model with the list of user configurations fetched through the
 * injected RPC service. The class adds no lookups of its own beyond the base model.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cache of the users, bound for UserRepository in XssuiGinModule. The request takes no parameters
 * ("").
 */
@Singleton
public class UserConfigDataCache extends AbstractDataModel<String, List<UserConfiguration>>
        implements UserRepository {

    private final XssuiServiceAsync rpcService;

    @Inject
    public UserConfigDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<List<UserConfiguration>> callback) {
        // The request string is not forwarded, because the service call takes only the callback.
        rpcService.getUserConfigurations(callback);
    }
}

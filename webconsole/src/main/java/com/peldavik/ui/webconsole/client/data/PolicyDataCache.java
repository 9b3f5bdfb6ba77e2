/*
 * Loads the policy rules that match a filter request into the inherited data model through the RPC
 * service. It then answers uuid lookups by scanning whatever list that model last cached.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cache of the policy rules, bound for PolicyRepository in XssuiGinModule.
 */
@Singleton
public class PolicyDataCache extends AbstractDataModel<FilterPolicyRulesRequest, List<PolicyRule>>
        implements PolicyRepository {

    private final XssuiServiceAsync rpcService;

    @Inject
    public PolicyDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(FilterPolicyRulesRequest request, AsyncCallback<List<PolicyRule>> callback) {
        rpcService.getPolicyRules(request, callback);
    }

    @Override
    public PolicyRule getPolicyRule(String uuid) {
        // When getCachedData returns null there is nothing to scan, and the method falls through
        // to null.
        if (getCachedData() != null) {
            for (PolicyRule rule : getCachedData()) {
                // This is a linear scan that returns the first rule whose uuid matches. The uuid
                // argument must not be null, since equals is called on it.
                if (uuid.equals(rule.getUuid())) {
                    return rule;
                }
            }
        }
        return null;
    }
}

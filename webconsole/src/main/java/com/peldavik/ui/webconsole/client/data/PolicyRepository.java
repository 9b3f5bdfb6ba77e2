package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

/**
 * Access to the policy rules, served by PolicyDataCache.
 */
public interface PolicyRepository {

    /**
     * @return the rule last loaded with this uuid, null if there is none
     */
    PolicyRule getPolicyRule(String uuid);
}

package com.peldavik.ui.webconsole.client.data;

import javax.inject.Singleton;

/**
 * Cache of the policy rules, bound for PolicyRepository in XssuiGinModule.
 */
@Singleton
public class PolicyDataCache implements PolicyRepository {
}

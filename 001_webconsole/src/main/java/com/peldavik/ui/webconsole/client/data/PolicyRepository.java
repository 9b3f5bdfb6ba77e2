package com.peldavik.ui.webconsole.client.data;

/**
 * Access to the policy rules, served by PolicyDataCache.
 */
public interface PolicyRepository {
}

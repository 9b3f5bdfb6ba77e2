package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

/**
 * Editor of one health manager policy.
 *
 * @param <T> the policy edited
 */
public interface HasPolicyTable<T> {

    void setDefaults();

    /**
     * Shows the stored policy; null shows the defaults.
     */
    void setData(T policy);

    void setReadOnly(boolean readOnly);

    boolean hasChanges();

    /**
     * @return false when a duration box that the policy uses holds no number
     */
    boolean isValid();

    /**
     * The policy as edited, or null when there is none to store.
     */
    T getPolicy();
}

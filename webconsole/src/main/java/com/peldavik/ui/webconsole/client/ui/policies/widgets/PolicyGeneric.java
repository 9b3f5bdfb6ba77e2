package com.peldavik.ui.webconsole.client.ui.policies.widgets;

/**
 * A policy widget that edits one policy of type T.
 */
public interface PolicyGeneric<T> {

    void setData(T policy);

    T getPolicy();

    /**
     * @return an error text, null when the input is valid
     */
    String validate();
}

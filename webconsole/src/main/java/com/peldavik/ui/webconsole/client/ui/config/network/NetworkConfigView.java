package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the network configuration page; it shows the group of the current place.
 */
public interface NetworkConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface NetworkConfigWidget {}

    HandlerRegistration addSaveObserver(Observer<NetworkConfig> observer);

    /**
     * Observers are asked to reload the configuration (discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    void setViewByTheGroup(NetworkConfigState.NetworkConfigGroup group);

    void setDefaults();

    void setData(NetworkConfig config);

    void setReadOnly(boolean readOnly);

    boolean hasChanges();

    void reset();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

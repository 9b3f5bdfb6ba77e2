package com.peldavik.ui.webconsole.client.ui.config.dm;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the device manager configuration page.
 */
public interface DeviceManagerConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface DeviceManagerConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<DeviceManagerConfig> observer);

    void setData(DeviceManagerConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

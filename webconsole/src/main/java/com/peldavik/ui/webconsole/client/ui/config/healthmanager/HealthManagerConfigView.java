package com.peldavik.ui.webconsole.client.ui.config.healthmanager;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the health manager configuration page.
 */
public interface HealthManagerConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface HealthManagerConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<HealthManagerConfig> observer);

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    void setData(HealthManagerConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

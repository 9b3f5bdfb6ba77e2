package com.peldavik.ui.webconsole.client.ui.config.general;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.configs.GeneralConfig;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the general configuration page.
 */
public interface GeneralConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface GeneralConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<UpdateGeneralConfiguration> observer);

    void reset();

    void setData(GeneralConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

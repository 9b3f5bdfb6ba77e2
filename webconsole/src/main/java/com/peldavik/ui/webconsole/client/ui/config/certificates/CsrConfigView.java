package com.peldavik.ui.webconsole.client.ui.config.certificates;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the certificate signing requests page.
 */
public interface CsrConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface CsrConfigWidget {}

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    void show();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

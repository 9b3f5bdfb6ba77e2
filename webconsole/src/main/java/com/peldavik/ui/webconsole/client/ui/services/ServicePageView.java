package com.peldavik.ui.webconsole.client.ui.services;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>View of the page of one service: its details, the link to its status page and its log.
 * {@link ServicePageWidget}</p>
 */
public interface ServicePageView {

    /**
     * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ServicePageWidget {}

    HandlerRegistration addRefreshLogObserver(Observer<Boolean> observer);

    HandlerRegistration addGoToLogListObserver(Observer<Boolean> observer);

    /**
     * Notified with the chosen log filter, "warning" or "full".
     */
    HandlerRegistration addFilterObserver(Observer<String> observer);

    /**
     * Shows the loading text in place of the log.
     */
    void reset();

    void resetScroll();

    void clearAll();

    void showLoadingIndicator(boolean loading);

    void refreshLog();

    void setWidgetValues(ServiceDescriptor descriptor);

    void setLogPageContent(String content);

    /**
     * Selects the log filter, "warning" or "full".
     */
    void setFilter(String filter);
}

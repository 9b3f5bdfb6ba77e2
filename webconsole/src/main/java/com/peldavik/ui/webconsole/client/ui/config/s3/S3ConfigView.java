package com.peldavik.ui.webconsole.client.ui.config.s3;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the S3 gateway configuration page.
 */
public interface S3ConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface S3ConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<S3ProxyConfig> observer);

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    void setData(S3ProxyConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

package com.peldavik.ui.webconsole.client.ui.config.encryption;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the file encryption page: the key store's state and its actions.
 */
public interface EncryptionConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface EncryptionConfigWidget {}

    /**
     * Observers receive the key store actions the user confirmed.
     */
    HandlerRegistration addActionObserver(Observer<KeyStoreActionRequest> observer);

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    /**
     * @param disable disables the key store actions
     */
    void setData(KeyStoreStatus status, boolean disable);

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

package com.peldavik.ui.webconsole.client.ui.config.certificates;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the client certificates page, where certificate authorities are added.
 */
public interface CertificateConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface CertificateConfigWidget {}

    /**
     * Observers receive the certificate authority to add.
     */
    HandlerRegistration addCreateCaObserver(Observer<CreateCaRequest> observer);

    /**
     * Shows the empty form.
     */
    void reset(boolean readOnly);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

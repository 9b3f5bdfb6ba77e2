package com.peldavik.ui.webconsole.client.ui.config.smtp;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the SMTP configuration page.
 */
public interface SmtpConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface SmtpConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<SmtpServerConfig> observer);

    /**
     * Observers receive the recipients of a test e-mail.
     */
    HandlerRegistration addSendEmailObserver(Observer<EmailDescriptor> observer);

    void setData(SmtpServerConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

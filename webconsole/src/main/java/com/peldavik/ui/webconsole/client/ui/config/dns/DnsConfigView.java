package com.peldavik.ui.webconsole.client.ui.config.dns;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the DNS configuration page.
 */
public interface DnsConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface DnsConfigWidget {}

    /**
     * Observers are asked to reload the configuration (refresh or discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    HandlerRegistration addSaveObserver(Observer<DnsServerConfig> observer);

    void setData(DnsServerConfig config);

    boolean hasChanges();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

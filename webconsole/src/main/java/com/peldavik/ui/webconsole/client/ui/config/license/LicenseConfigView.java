package com.peldavik.ui.webconsole.client.ui.config.license;

import com.google.inject.BindingAnnotation;
import com.peldavik.ui.webconsole.shared.configs.License;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the licence page: the licence the cluster reports and its usage.
 */
public interface LicenseConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface LicenseConfigWidget {}

    void setData(License license);

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

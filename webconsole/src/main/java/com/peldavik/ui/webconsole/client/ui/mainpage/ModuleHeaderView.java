package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>View of the header above the page content: the name of the shown module. {@link ModuleHeaderWidget}</p>
 */
public interface ModuleHeaderView {

    /**
     * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ModuleHeaderWidget {}

    /**
     * Shows the module's name; null or empty hides the header.
     */
    void setModuleTitle(String title);
}

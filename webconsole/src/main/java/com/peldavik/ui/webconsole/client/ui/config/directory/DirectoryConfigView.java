package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View of the user directory services page (LDAP and Keystone directories).
 */
public interface DirectoryConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface SecurityConfigWidget {}

    HandlerRegistration addSaveObserver(Observer<UserDirectoryConfigs> observer);

    /**
     * Observers receive a directory entry's unsaved config with the user to test it with.
     */
    HandlerRegistration addTestSecurityObserver(Observer<AuthSetup> observer);

    /**
     * Observers are asked to reload the configuration (discard).
     */
    HandlerRegistration addRefreshObserver(Observer<Void> observer);

    void reset();

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();

    /**
     * Shows the test status on the entry whose widget id is given.
     */
    void setConfigurationTestStatus(String widgetId, DirectoryConfigurationTester.TestStatus status,
            String message);

    void setDefaults();

    void setData(UserDirectoryConfigs configs);

    void setReadOnly(boolean readOnly);

    boolean hasChanges();
}

package com.peldavik.ui.webconsole.client.ui.config.users;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the users page: the users of the built-in database with their access keys.
 */
public interface UserConfigView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface UserConfigWidget {}

    /**
     * Observers receive the access keys to create or delete.
     */
    HandlerRegistration addAccessKeyActionObserver(Observer<AccessKeyActionRequest> observer);

    void setData(List<UserConfiguration> users);

    /**
     * Shows the created key in the dialog that asked for it; null shows the failure.
     */
    void setAccessKeyCreated(AccessKeyCredentials credentials);

    void resetScroll();

    /**
     * Empties the view, for a user without access.
     */
    void clearAll();
}

package com.peldavik.ui.webconsole.client.ui.setupwizard;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>View of the setup wizard: create the first super user, then go to the login. {@link SetupWizardWidget}</p>
 */
public interface SetupWizardView {

    /**
     * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface SetupWizardWidget {}

    /**
     * Notified with the name and password of the super user to create.
     */
    HandlerRegistration addCreateUserObserver(Observer<UserParameter> observer);

    HandlerRegistration addGoToLoginObserver(Observer<Void> observer);

    /**
     * Shows the first step, with no error.
     */
    void reset();

    void setErrorMessage(String message);

    /**
     * Marks the first step as passed and offers the login.
     */
    void setUserCreated();
}

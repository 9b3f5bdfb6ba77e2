/*
 * Setup wizard screen with two step indicators above a form for the first super user. Pressing the
 * create button checks the fields. Only when every check passes are the observers notified with a
 * UserParameter; a failed check shows a message and notifies no one. The presenter then calls
 * setUserCreated, which hides the form and shows a button that notifies the go-to-login observers,
 * or reset, which returns to the form. The constructor ends with reset, so the form is visible and
 * the login button hidden from the start.
 */
package com.peldavik.ui.webconsole.client.ui.setupwizard;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Navigator;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import javax.inject.Inject;

public class SetupWizardViewImpl extends Composite implements SetupWizardView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<UserParameter> createUserObservable = Observable.createObservable();
    private final Observable<Void> goToLoginObservable = Observable.createObservable();

    /**
     * Step indicators whose states are set only by reset and setUserCreated.
     */
    private final SetupStatusBox userStep;
    private final SetupStatusBox loginStep;
    /**
     * Rows are appended in the order the fields are added: name, password, repeat, then the create
     * button.
     */
    private final FlexTableExtended form = new FlexTableExtended(0);
    private final TextBox nameBox = new TextBox();
    private final PasswordTextBox passwordBox = new PasswordTextBox();
    private final PasswordTextBox repeatedPasswordBox = new PasswordTextBox();
    private final Label errorLabel = new Label();
    /**
     * Hidden until setUserCreated. Its click sends null, the only value a Void can have.
     */
    private final Button loginButton = new Button(MESSAGES.login());

    @Inject
    public SetupWizardViewImpl() {
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().loginContainer());

        FlexTableExtended steps = new FlexTableExtended(0);
        // Both steps start gray; reset sets their indicator states right after.
        userStep = new SetupStatusBox(Navigator.Direction.FIRST, MESSAGES.createUserStep(), "",
                APPStyle.getCss().gray1());
        loginStep = new SetupStatusBox(Navigator.Direction.LAST, MESSAGES.loginStep(), "", APPStyle.getCss().gray1());
        steps.setWidget(0, 0, userStep);
        steps.setWidget(0, 1, loginStep);
        panel.add(steps);

        form.setCellPaddingBottomPx(APPStyle.getCss().marginBetweenConfigTableRows());
        addField(MESSAGES.userName(), nameBox);
        addField(MESSAGES.password(), passwordBox);
        addField(MESSAGES.repeatPassword(), repeatedPasswordBox);
        Button createButton = new Button(MESSAGES.create());
        createButton.addStyleName(APPStyle.getCss().primaryButton());
        createButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                createUser();
            }
        });
        // getRowCount gives the next free row, so the button sits under the fields in the input
        // column, and column 0 of that row stays empty.
        form.setWidget(form.getRowCount(), 1, createButton);
        panel.add(form);

        errorLabel.addStyleName(APPStyle.getCss().labelError());
        panel.add(errorLabel);

        loginButton.addStyleName(APPStyle.getCss().primaryButton());
        loginButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToLoginObservable.notifyObservers(null);
            }
        });
        panel.add(loginButton);

        initWidget(panel);
        // Called last so that every widget it touches already exists.
        reset();
    }

    /**
     * Puts the label in column 0 and the field in column 1 of a new row at the bottom.
     */
    private void addField(String title, TextBox field) {
        int row = form.getRowCount();
        Label label = new Label(title);
        label.addStyleName(APPStyle.getCss().label14_21_R());
        field.addStyleName(APPStyle.getCss().inputField());
        form.setWidget(row, 0, label);
        form.setWidget(row, 1, field);
    }

    /**
     * Checks run in order and stop at the first failure. A name of only spaces counts as missing,
     * and the password is not trimmed. The repeat must match exactly, so a password and the same
     * password with a trailing space differ. On success the name is sent trimmed, so " admin "
     * becomes "admin".
     */
    private void createUser() {
        if (Strings.isNullOrEmpty(nameBox.getText().trim())) {
            setErrorMessage(MESSAGES.missingUserName());
        } else if (Strings.isNullOrEmpty(passwordBox.getText())) {
            setErrorMessage(MESSAGES.missingPassword());
        } else if (!passwordBox.getText().equals(repeatedPasswordBox.getText())) {
            setErrorMessage(MESSAGES.passwordsDiffer());
        } else {
            // Clears any message from an earlier failed attempt before the observers run, so a
            // message they set afterwards stays.
            setErrorMessage("");
            createUserObservable.notifyObservers(new UserParameter.Builder().username(nameBox.getText().trim())
                    .password(passwordBox.getText()).build());
        }
    }

    @Override
    public HandlerRegistration addCreateUserObserver(Observer<UserParameter> observer) {
        return createUserObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToLoginObserver(Observer<Void> observer) {
        return goToLoginObservable.registerObserver(observer);
    }

    /**
     * Does not clear the text boxes, so a name typed earlier stays.
     */
    @Override
    public void reset() {
        userStep.setIndicatorState(SetupStatusBox.IndicatorState.ACTIVE);
        loginStep.setIndicatorState(SetupStatusBox.IndicatorState.INACTIVE);
        form.setVisible(true);
        loginButton.setVisible(false);
        setErrorMessage("");
    }

    @Override
    public void setErrorMessage(String message) {
        errorLabel.setText(message);
    }

    @Override
    public void setUserCreated() {
        // Clears both password boxes but keeps the name. The form stays hidden until reset.
        userStep.setIndicatorState(SetupStatusBox.IndicatorState.PASSED);
        loginStep.setIndicatorState(SetupStatusBox.IndicatorState.ACTIVE);
        passwordBox.setText("");
        repeatedPasswordBox.setText("");
        form.setVisible(false);
        loginButton.setVisible(true);
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Create super user")
        String createUserStep();

        @DefaultMessage("Log in")
        String loginStep();

        @DefaultMessage("User name")
        String userName();

        @DefaultMessage("Password")
        String password();

        @DefaultMessage("Repeat password")
        String repeatPassword();

        @DefaultMessage("Create user")
        String create();

        @DefaultMessage("Go to login")
        String login();

        @DefaultMessage("Enter a user name")
        String missingUserName();

        @DefaultMessage("Enter a password")
        String missingPassword();

        @DefaultMessage("The passwords differ")
        String passwordsDiffer();
    }
}

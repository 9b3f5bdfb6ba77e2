/*
 * Builds a panel with a notice, a username field, a password field, a test button and a status
 * label. Clicking the button sends a UserParameter to observers registered with
 * addTestConfigObserver. The owning editor decides whether to run the test, and reports back
 * through setStatus. setDirctoryName and setEnabled adjust the label and the inputs between tests.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

/**
 * Panel that asks for a username and password to test a directory configuration with, and shows
 * the test's status.
 */
public class DirectoryConfigurationTester extends Composite {

    /**
     * States a test can be in; setStatus styles only FAILURE differently, so PROCESSING and
     * SUCCESS look alike apart from their message.
     */
    public enum TestStatus {
        PROCESSING,
        SUCCESS,
        FAILURE
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Username")
        String username();

        @DefaultMessage("Password")
        String password();

        /**
         * GWT Messages puts the directory name in place of {0}, so a name of "corp" gives
         * "Username (logs in as corp/<username>)".
         */
        @DefaultMessage("Username (logs in as {0}/<username>)")
        String usernameInDirectory(String directoryName);
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<UserParameter> testConfigObservable = Observable.createObservable();
    private final TextBox usernameField = new TextBox();
    private final PasswordTextBox passwordField = new PasswordTextBox();
    private final Button testButton;
    /**
     * Kept as a field rather than wrapped in a ConfigEntry like the password, so setDirctoryName
     * can change its text after construction.
     */
    private final Label usernameLabel = new Label(MESSAGES.username());
    private final Label statusLabel = new Label();

    public DirectoryConfigurationTester(String noticeHtml, String buttonLabel) {
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().configBox());
        HTML notice = new HTML(noticeHtml);
        notice.addStyleName(APPStyle.getCss().label14_21_R());
        panel.add(notice);

        usernameField.addStyleName(APPStyle.getCss().inputField());
        usernameLabel.addStyleName(APPStyle.getCss().label12_18_M_g());
        FlowPanel usernameEntry = new FlowPanel();
        usernameEntry.add(usernameLabel);
        usernameEntry.add(usernameField);
        panel.add(usernameEntry);
        passwordField.addStyleName(APPStyle.getCss().inputField());
        panel.add(new ConfigEntry(MESSAGES.password(), passwordField, APPStyle.getCss().marginItemAndTopLabel()));

        testButton = new Button(buttonLabel);
        testButton.addStyleName(APPStyle.getCss().primaryButtonSmall());
        testButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The username is trimmed but the password is sent exactly as typed, so spaces
                // around it are kept. Observers are notified on every click, even with empty
                // fields; this panel validates nothing itself.
                testConfigObservable.notifyObservers(new UserParameter.Builder()
                        .username(usernameField.getText().trim())
                        .password(passwordField.getText())
                        .build());
            }
        });
        panel.add(testButton);

        statusLabel.addStyleName(APPStyle.getCss().label14_21_R());
        panel.add(statusLabel);
        initWidget(panel);
    }

    public HandlerRegistration addTestConfigObserver(Observer<UserParameter> observer) {
        return testConfigObservable.registerObserver(observer);
    }

    /**
     * Names the directory in the username label, unless the name is still the default one.
     */
    public void setDirctoryName(String name, boolean isDefaultName) {
        // For example ("corp", false) shows "Username (logs in as corp/<username>)", while
        // (anything, true) falls back to plain "Username".
        usernameLabel.setText(isDefaultName ? MESSAGES.username() : MESSAGES.usernameInDirectory(name));
    }

    public void setStatus(TestStatus status, String message) {
        statusLabel.setText(message);
        // The boolean form of setStyleName adds the error style for FAILURE and removes it
        // otherwise, so a later PROCESSING or SUCCESS clears an earlier failure's styling.
        statusLabel.setStyleName(APPStyle.getCss().labelError(), status == TestStatus.FAILURE);
    }

    /**
     * Only the inputs and the button are switched; the status label keeps showing the last result.
     */
    public void setEnabled(boolean enabled) {
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        testButton.setEnabled(enabled);
    }
}

/*
 * Edits the SMTP server settings (host, port, credentials, sender, TLS) and offers a second
 * section that sends a test e-mail. setData fills the fields from a config and disables them,
 * including the send button, for users without full SMTP access. extract builds a config from the
 * fields; hasChanges compares it with the loaded config, and saving hands it to the save
 * observers. isValid requires a host and, if a port is typed, a parseable one. The send button
 * does not touch the config; it passes the recipients plus a fixed subject and body to the
 * send-email observers.
 */
package com.peldavik.ui.webconsole.client.ui.config.smtp;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the SMTP server through which the cluster sends its e-mails, with a test e-mail sender.
 * Read-only without full SMTP access.
 */
@Singleton
public class SmtpConfigViewImpl extends ConfigurationForm implements SmtpConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("SMTP server")
        String smtpServer();

        @DefaultMessage("The mail server through which notifications are sent.")
        String smtpServerNotice();

        @DefaultMessage("Host")
        String host();

        @DefaultMessage("Port")
        String port();

        @DefaultMessage("Username")
        String username();

        @DefaultMessage("Password")
        String password();

        @DefaultMessage("Sender address")
        String senderAddress();

        @DefaultMessage("Use TLS")
        String useTls();

        @DefaultMessage("Test e-mail")
        String testEmail();

        @DefaultMessage("Sends a test e-mail with the saved configuration to the given addresses (comma-separated).")
        String testEmailNotice();

        @DefaultMessage("Recipients")
        String recipients();

        @DefaultMessage("Send test e-mail")
        String send();

        @DefaultMessage("Test e-mail")
        String testEmailSubject();

        @DefaultMessage("This is a test e-mail of the cluster''s SMTP configuration.")
        String testEmailBody();
    }

    /**
     * Localized texts, generated by GWT.create from the default messages above.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<SmtpServerConfig> saveObservable = Observable.createObservable();
    /**
     * Observers of test e-mail requests raised by the send button.
     */
    private final Observable<EmailDescriptor> sendEmailObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final TextBox hostField = createField(new TextBox());
    private final IntegerBox portField = createField(new IntegerBox());
    private final TextBox usernameField = createField(new TextBox());
    /**
     * Declared as a TextBox but created as a PasswordTextBox, so the browser masks the input.
     */
    private final TextBox passwordField = createField(new PasswordTextBox());
    private final TextBox senderField = createField(new TextBox());
    private final SwitchEntry tlsSwitch = new SwitchEntry(MESSAGES.useTls());
    private final TextBox recipientsField = createField(new TextBox());
    private final Button sendButton = new Button(MESSAGES.send());
    private final FlowPanel panel = new FlowPanel();
    /**
     * Last loaded config and the baseline for hasChanges; never null.
     */
    private SmtpServerConfig data = new SmtpServerConfig();

    @Inject
    public SmtpConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        panel.addStyleName(APPStyle.getCss().configBox());
        ConfigTable server = new ConfigTable(MESSAGES.smtpServer(), MESSAGES.smtpServerNotice());
        server.addRow(new ConfigEntry(MESSAGES.host(), hostField, APPStyle.getCss().marginItemAndTopLabel()));
        server.addRow(new ConfigEntry(MESSAGES.port(), portField, APPStyle.getCss().marginItemAndTopLabel()));
        server.addRow(new ConfigEntry(MESSAGES.username(), usernameField, APPStyle.getCss().marginItemAndTopLabel()));
        server.addRow(new ConfigEntry(MESSAGES.password(), passwordField, APPStyle.getCss().marginItemAndTopLabel()));
        server.addRow(new ConfigEntry(MESSAGES.senderAddress(), senderField, APPStyle.getCss().marginItemAndTopLabel()));
        server.addRow(tlsSwitch);
        panel.add(server);
        ConfigTable test = new ConfigTable(MESSAGES.testEmail(), MESSAGES.testEmailNotice());
        test.addRow(new ConfigEntry(MESSAGES.recipients(), recipientsField, APPStyle.getCss().marginItemAndTopLabel()));
        sendButton.addStyleName(APPStyle.getCss().primaryButtonSmall());
        sendButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Recipients are split on commas, trimmed, with empty entries skipped, e.g. "a@x,
                // ,b@y" yields [a@x, b@y]; an empty field yields an empty list.
                sendEmailObservable.notifyObservers(new EmailDescriptor.Builder()
                        .recipientAddresses(Lists.newArrayList(Splitter.on(',').trimResults().omitEmptyStrings()
                                .split(recipientsField.getText())))
                        .subject(MESSAGES.testEmailSubject())
                        .body(MESSAGES.testEmailBody())
                        .build());
            }
        });
        test.addRow(sendButton);
        panel.add(test);
        addConfigContainerEntry(panel);
    }

    /**
     * Styles any value box as an input field and returns it with its own type, so field
     * initializers keep the concrete class.
     */
    private static <T extends com.google.gwt.user.client.ui.ValueBoxBase<?>> T createField(T field) {
        field.addStyleName(APPStyle.getCss().inputField());
        return field;
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<SmtpServerConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSendEmailObserver(Observer<EmailDescriptor> observer) {
        return sendEmailObservable.registerObserver(observer);
    }

    @Override
    public void setData(SmtpServerConfig config) {
        // A null config is treated as an empty one.
        data = config == null ? new SmtpServerConfig() : config;
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.SMTP,
                UserPrivileges.AccessType.FULL);
        panel.setVisible(true);
        hostField.setText(data.getHost());
        // A stored port of 0 shows as an empty box; extract maps an empty box back to 0, so the
        // round trip is stable.
        portField.setValue(data.getPort() == 0 ? null : data.getPort());
        usernameField.setText(data.getUsername());
        passwordField.setText(data.getPassword());
        senderField.setText(data.getSenderAddress());
        tlsSwitch.setSwitchOn(data.isUseTls());
        hostField.setEnabled(!readOnly);
        portField.setEnabled(!readOnly);
        usernameField.setEnabled(!readOnly);
        passwordField.setEnabled(!readOnly);
        senderField.setEnabled(!readOnly);
        tlsSwitch.setEnabled(!readOnly);
        // The send button is disabled together with the inputs for read-only users.
        sendButton.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        SmtpServerConfig current = extract();
        // Stored strings are compared null-safe as empty, matching extract, which reads field text
        // and so never yields null. Host, username and sender are trimmed in extract while the
        // password is not, so spaces around a password count as a change.
        return !Strings.nullToEmpty(data.getHost()).equals(current.getHost())
                || data.getPort() != current.getPort()
                || !Strings.nullToEmpty(data.getUsername()).equals(current.getUsername())
                || !Strings.nullToEmpty(data.getPassword()).equals(current.getPassword())
                || !Strings.nullToEmpty(data.getSenderAddress()).equals(current.getSenderAddress())
                || data.isUseTls() != current.isUseTls();
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
        panel.setVisible(false);
        setButtonsVisible(false);
    }

    @Override
    protected boolean isValid() {
        // The host is required; the port is checked only when the host is present, so at most one
        // field gets the focus.
        boolean valid = !hostField.getText().trim().isEmpty();
        if (!valid) {
            hostField.setFocus(true);
        } else if (!portField.getText().trim().isEmpty() && portField.getValue() == null) {
            valid = false;
            portField.setFocus(true);
        }
        return valid;
    }

    @Override
    protected void saveConfiguration() {
        saveObservable.notifyObservers(extract());
    }

    @Override
    protected void discardChanges() {
        refreshObservable.notifyObservers(null);
    }

    private SmtpServerConfig extract() {
        Integer port = portField.getValue();
        return new SmtpServerConfig.Builder()
                .host(hostField.getText().trim())
                .port(port == null ? 0 : port)
                .username(usernameField.getText().trim())
                .password(passwordField.getText())
                .senderAddress(senderField.getText().trim())
                .useTls(tlsSwitch.getValue())
                .build();
    }
}

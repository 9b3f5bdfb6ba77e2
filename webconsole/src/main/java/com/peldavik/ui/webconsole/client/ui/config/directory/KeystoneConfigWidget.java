/*
 * Edits one Keystone directory entry, using the config passed to setData as the baseline that
 * hasChanges and hasChangesWhichNeedVerificationByUser compare the fields against. Every key-up in
 * a field and every toggle of the enable switch goes through notifyChange. notifyChange shows the
 * embedded tester only while the entry has edits that need a test and the widget is not read-only,
 * and tells change observers whether a test is needed. Test requests from the tester are forwarded
 * only when isValid passes. The root element gets a unique DOM id, which getWidgetId returns so
 * that test results can be routed back to this entry.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.KeystoneConfig;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

/**
 * Editor for the Keystone directory entry: name, enable switch, URL and admin credentials. Edits
 * of an enabled entry need a successful authentication test before saving.
 */
public class KeystoneConfigWidget extends Composite implements
        DirectoryConfigWidget<KeystoneConfig>, DirectoryConfigEntry {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Enable")
        String enable();

        @DefaultMessage("Keystone URL")
        String url();

        @DefaultMessage("Admin user")
        String adminUser();

        @DefaultMessage("Admin password")
        String adminPassword();

        @DefaultMessage("DELETE SERVICE CONFIGURATION")
        String delete();

        @DefaultMessage("A successful Keystone authentication test is required in order to save your configuration changes.")
        String changesInConfig();

        @DefaultMessage("Test Keystone configuration")
        String testButton();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<UserParameter> testConfigObservable = Observable.createObservable();
    private final Observable<Boolean> changeEntriesObservable = Observable.createObservable();
    private final Observable<Void> deleteObservable = Observable.createObservable();

    private final SwitchEntry enableSwitch = new SwitchEntry(MESSAGES.enable());
    /**
     * createField styles each box and hooks its key-up to notifyChange, so typing in any of these
     * four fields re-evaluates whether a test is needed.
     */
    private final TextBox nameField = createField(new TextBox());
    private final TextBox urlField = createField(new TextBox());
    private final TextBox adminUserField = createField(new TextBox());
    /**
     * PasswordTextBox is a TextBox subclass, so the same createField helper and field type apply.
     */
    private final TextBox adminPasswordField = createField(new PasswordTextBox());
    private final Button deleteButton = new Button(MESSAGES.delete());
    private final FlowPanel form = new FlowPanel();
    private final DirectoryConfigurationTester tester =
            new DirectoryConfigurationTester(MESSAGES.changesInConfig(), MESSAGES.testButton());

    /**
     * Baseline from the last setData; null stands for an entry with no saved configuration, which
     * counts as needing a test as soon as its switch is on.
     */
    private KeystoneConfig config;
    private boolean readOnly;

    public KeystoneConfigWidget() {
        FlowPanel panel = new FlowPanel();
        panel.add(new ConfigEntry(MESSAGES.name(), nameField, APPStyle.getCss().marginItemAndTopLabel()));
        deleteButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
        deleteButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The Void observable carries no payload, so null is the only value to send.
                deleteObservable.notifyObservers(null);
            }
        });
        panel.add(deleteButton);
        panel.add(enableSwitch);
        // Turning the switch off hides the form, and then notifyChange hides the tester, because a
        // disabled entry never needs verification.
        enableSwitch.getSwitchWidget().addValueChangeHandler(new Observer<Boolean>() {
            @Override
            public void update(Boolean on) {
                form.setVisible(on);
                notifyChange();
            }
        });
        form.add(new ConfigEntry(MESSAGES.url(), urlField, APPStyle.getCss().marginItemAndTopLabel()));
        form.add(new ConfigEntry(MESSAGES.adminUser(), adminUserField, APPStyle.getCss().marginItemAndTopLabel()));
        form.add(new ConfigEntry(MESSAGES.adminPassword(), adminPasswordField, APPStyle.getCss().marginItemAndTopLabel()));
        panel.add(form);
        // A request with an empty URL is dropped without telling observers; isValid moves focus to
        // the URL field instead.
        tester.addTestConfigObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter user) {
                if (isValid()) {
                    testConfigObservable.notifyObservers(user);
                }
            }
        });
        // Starts hidden; notifyChange, first called from setData, decides its visibility.
        tester.setVisible(false);
        panel.add(tester);
        initWidget(panel);
        // A fresh unique id per instance, so several entries on one page can be told apart by
        // getWidgetId.
        getElement().setId(DOM.createUniqueId());
    }

    private TextBox createField(TextBox field) {
        field.addStyleName(APPStyle.getCss().inputField());
        field.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                notifyChange();
            }
        });
        return field;
    }

    private void notifyChange() {
        boolean needsVerification = hasChangesWhichNeedVerificationByUser();
        // For example, an enabled entry whose URL has been edited in a writable view shows the
        // tester; the same edit in a read-only view hides it, although observers are still told
        // true.
        tester.setVisible(needsVerification && !readOnly);
        changeEntriesObservable.notifyObservers(needsVerification);
    }

    @Override
    public HandlerRegistration addTestConfigObserver(Observer<UserParameter> observer) {
        return testConfigObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addChangeEntriesObserver(Observer<Boolean> observer) {
        return changeEntriesObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return null;
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteObservable.registerObserver(observer);
    }

    @Override
    public void showOperator(boolean show) { }

    @Override
    public void setOperatorValue(String operator) { }

    public void setConfigEnabled(boolean on) {
        enableSwitch.setSwitchOn(on, true);
    }

    @Override
    public void setData(KeystoneConfig config, boolean readOnly) {
        this.config = config;
        this.readOnly = readOnly;
        // A null config counts as enabled here, but the switch and the form also need config !=
        // null, so a null config shows the switch off and the form hidden.
        boolean enabled = config == null || !config.isDisabled();
        enableSwitch.setSwitchOn(config != null && enabled);
        form.setVisible(config != null && enabled);
        // Each text is null-safe, so a missing value shows as an empty field and compares equal to
        // "" in hasChangesWhichNeedVerificationByUser.
        nameField.setText(config == null ? "" : Strings.nullToEmpty(config.getName()));
        urlField.setText(config == null ? "" : Strings.nullToEmpty(config.getUrl()));
        adminUserField.setText(config == null ? "" : Strings.nullToEmpty(config.getAdminUser()));
        adminPasswordField.setText(config == null ? "" : Strings.nullToEmpty(config.getAdminPassword()));
        deleteButton.setVisible(!readOnly);
        // Runs after readOnly and the fields are set, so the tester visibility and the change
        // notification reflect the new data. A read-only view therefore never shows the tester.
        notifyChange();
        // setEnabled also applies readOnly, so in a read-only view nothing becomes editable even
        // though true is passed whenever readOnly is false.
        setEnabled(!readOnly);
    }

    @Override
    public KeystoneConfig extractConfig() {
        // The name, URL and admin user are trimmed but the password is not, the same way
        // hasChangesWhichNeedVerificationByUser compares them.
        return new KeystoneConfig.Builder()
                .disabled(!enableSwitch.getValue())
                .name(nameField.getText().trim())
                .url(urlField.getText().trim())
                .adminUser(adminUserField.getText().trim())
                .adminPassword(adminPasswordField.getText())
                .build();
    }

    @Override
    public boolean isValid() {
        // Only the URL is required; the name and the admin credentials may be empty. A blank or
        // whitespace-only URL fails and takes the focus.
        if (Strings.isNullOrEmpty(urlField.getText().trim())) {
            urlField.setFocus(true);
            return false;
        }
        return true;
    }

    @Override
    public boolean hasChanges() {
        // A switch value equal to isDisabled means the enable state was flipped. Saved disabled
        // (true) and switched on (true) is a change; saved enabled and switched off is also a
        // change, but one that needs no test.
        return (config != null && enableSwitch.getValue() == config.isDisabled())
                || hasChangesWhichNeedVerificationByUser();
    }

    @Override
    public boolean hasChangesWhichNeedVerificationByUser() {
        // A switched-off entry never needs a test, whatever its fields hold; this is what lets a
        // disable be saved untested.
        if (!enableSwitch.getValue()) {
            return false;
        }
        // An enabled entry without a baseline always needs a test, even with every field empty.
        if (config == null) {
            return true;
        }
        // A saved-disabled entry that is switched on needs a test even when no field was touched.
        return config.isDisabled()
                || !Strings.nullToEmpty(config.getName()).equals(nameField.getText().trim())
                || !Strings.nullToEmpty(config.getUrl()).equals(urlField.getText().trim())
                || !Strings.nullToEmpty(config.getAdminUser()).equals(adminUserField.getText().trim())
                || !Strings.nullToEmpty(config.getAdminPassword()).equals(adminPasswordField.getText());
    }

    @Override
    public String getWidgetId() {
        return getElement().getId();
    }

    @Override
    public void setConfigurationTestStatus(DirectoryConfigurationTester.TestStatus status, String message) {
        tester.setStatus(status, message);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // readOnly overrides the argument, so callers cannot enable a read-only entry through this
        // method.
        boolean editable = enabled && !readOnly;
        enableSwitch.setEnabled(editable);
        nameField.setEnabled(editable);
        urlField.setEnabled(editable);
        adminUserField.setEnabled(editable);
        adminPasswordField.setEnabled(editable);
        deleteButton.setEnabled(editable);
        tester.setEnabled(editable);
    }
}

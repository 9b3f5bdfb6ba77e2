/*
 * Asks for the key store password, with a second field for repeating it when the operation is
 * INIT_AND_UNLOCK; any other operation gets the unlock texts and a single field. The constructor
 * builds the fields, shows the dialog centered and focuses the password field, so creating an
 * instance opens it. Observers can still be registered after construction, since requests are sent
 * only on confirm. If the checks pass, the dialog hides and observers receive an INIT_AND_UNLOCK
 * or UNLOCK request carrying the password.
 */
package com.peldavik.ui.webconsole.client.ui.config.encryption;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.EncryptionActionKeys;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;

/**
 * Asks for the key store password to initialize (password twice) or to unlock the key store, and
 * passes the request on. It shows itself when created.
 */
public class ManageKeyStoreDialogBox extends ConfirmationDialogBoxGeneric {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Initialize key store")
        String initTitle();

        @DefaultMessage("Unlock key store")
        String unlockTitle();

        @DefaultMessage("Password")
        String password();

        @DefaultMessage("Repeat password")
        String repeatPassword();

        @DefaultMessage("Initialize")
        String initialize();

        @DefaultMessage("Unlock")
        String unlock();

        @DefaultMessage("Enter the password.")
        String emptyPassword();

        @DefaultMessage("The passwords differ.")
        String passwordsDiffer();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final int LABEL_WIDTH_PX = 140;

    private final Observable<KeyStoreActionRequest> keyStoreActionObservable = Observable.createObservable();
    /**
     * Decides the texts, whether the repeat field is used and which action is sent.
     */
    private final EncryptionActionKeys.OperationKeyStore operation;
    private final PasswordTextBox passwordField = new PasswordTextBox();
    private final PasswordTextBox repeatField = new PasswordTextBox();

    public ManageKeyStoreDialogBox(EncryptionActionKeys.OperationKeyStore operation) {
        this.operation = operation;
        // Only INIT_AND_UNLOCK counts as initializing; every other value is treated as unlock.
        boolean init = operation == EncryptionActionKeys.OperationKeyStore.INIT_AND_UNLOCK;
        setText(init ? MESSAGES.initTitle() : MESSAGES.unlockTitle());
        getConfirmButton().setText(init ? MESSAGES.initialize() : MESSAGES.unlock());
        passwordField.addStyleName(APPStyle.getCss().inputField());
        addDialogEntry(MESSAGES.password(), passwordField, LABEL_WIDTH_PX);
        if (init) {
            repeatField.addStyleName(APPStyle.getCss().inputField());
            // The repeat field is added only here, so in unlock mode it is never shown and stays
            // empty.
            addDialogEntry(MESSAGES.repeatPassword(), repeatField, LABEL_WIDTH_PX);
        }
        showCentered();
        passwordField.setFocus(true);
    }

    public HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer) {
        return keyStoreActionObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        boolean init = operation == EncryptionActionKeys.OperationKeyStore.INIT_AND_UNLOCK;
        // Checked first, so an empty password reports emptyPassword even when the repeat differs;
        // the dialog stays open with its input kept.
        if (passwordField.getText().isEmpty()) {
            setErrorMessage(MESSAGES.emptyPassword());
            return;
        }
        // Only init compares the two fields, exactly and without trimming, so "abc" and "abc "
        // count as different.
        if (init && !passwordField.getText().equals(repeatField.getText())) {
            setErrorMessage(MESSAGES.passwordsDiffer());
            return;
        }
        // Hidden before notifying, so observers run with the dialog already closed.
        hide();
        keyStoreActionObservable.notifyObservers(new KeyStoreActionRequest.Builder()
                .action(init ? KeyStoreActionRequest.KeystoreAction.INIT_AND_UNLOCK
                        : KeyStoreActionRequest.KeystoreAction.UNLOCK)
                .password(passwordField.getText())
                .build());
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        return false;
    }
}

/*
 * Form for adding a certificate authority from a name, a PEM certificate and a PEM private key.
 * The three inputs sit in one ConfigTable. The inherited ConfigurationForm calls isValid,
 * saveConfiguration and discardChanges, and saveConfiguration hands a CreateCaRequest to observers
 * rather than storing anything itself. reset shows an empty form, editable or read-only, while
 * clearAll hides the table and buttons until the next reset.
 */
package com.peldavik.ui.webconsole.client.ui.config.certificates;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest;

import javax.inject.Singleton;

/**
 * Form to add a certificate authority (name, PEM certificate and key) whose client certificates
 * the cluster accepts.
 */
@Singleton
public class CertificateConfigViewImpl extends ConfigurationForm implements CertificateConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Add certificate authority")
        String addCa();

        @DefaultMessage("Clients that present a certificate signed by a certificate authority known to the cluster are accepted.")
        String addCaNotice();

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Certificate (PEM)")
        String certificate();

        @DefaultMessage("Private key (PEM)")
        String key();
    }

    /**
     * Static, so it is set during class initialization, before the instance fields below that read
     * it.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<CreateCaRequest> createCaObservable = Observable.createObservable();
    private final TextBox nameField = createField(new TextBox());
    private final TextArea certificateField = createField(new TextArea());
    private final TextArea keyField = createField(new TextArea());
    /**
     * Built in a field initializer, which relies on MESSAGES already being set.
     */
    private final ConfigTable table = new ConfigTable(MESSAGES.addCa(), MESSAGES.addCaNotice());

    public CertificateConfigViewImpl() {
        table.addStyleName(APPStyle.getCss().configBox());
        table.addRow(new ConfigEntry(MESSAGES.name(), nameField, APPStyle.getCss().marginItemAndTopLabel()));
        table.addRow(new ConfigEntry(MESSAGES.certificate(), certificateField, APPStyle.getCss().marginItemAndTopLabel()));
        table.addRow(new ConfigEntry(MESSAGES.key(), keyField, APPStyle.getCss().marginItemAndTopLabel()));
        addConfigContainerEntry(table);
    }

    /**
     * Returns the same box it styles, so each field can be created and styled in one initializer.
     */
    private static <T extends ValueBoxBase<?>> T createField(T field) {
        field.addStyleName(APPStyle.getCss().inputField());
        return field;
    }

    @Override
    public HandlerRegistration addCreateCaObserver(Observer<CreateCaRequest> observer) {
        return createCaObservable.registerObserver(observer);
    }

    @Override
    public void reset(boolean readOnly) {
        // Re-shows the table that clearAll hid, so reset is the way back after clearing.
        table.setVisible(true);
        nameField.setText("");
        certificateField.setText("");
        keyField.setText("");
        // Read-only disables all three inputs and hides the save buttons.
        nameField.setEnabled(!readOnly);
        certificateField.setEnabled(!readOnly);
        keyField.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // Text is compared untrimmed, so a field holding only spaces still counts as a change,
        // though isValid would reject it.
        return !nameField.getText().isEmpty() || !certificateField.getText().isEmpty() || !keyField.getText().isEmpty();
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
        table.setVisible(false);
        setButtonsVisible(false);
    }

    @Override
    protected boolean isValid() {
        // The key may be blank; the name and the certificate must each hold a non-space character.
        return !nameField.getText().trim().isEmpty() && !certificateField.getText().trim().isEmpty();
    }

    @Override
    protected void saveConfiguration() {
        // Values are trimmed before sending, so "  root-ca \n" is sent as "root-ca".
        createCaObservable.notifyObservers(new CreateCaRequest.Builder()
                .name(nameField.getText().trim())
                .certificate(certificateField.getText().trim())
                .key(keyField.getText().trim())
                .build());
    }

    @Override
    protected void discardChanges() {
        // Discarding always returns to an empty, editable form, whatever mode reset was last
        // called with.
        reset(false);
    }
}

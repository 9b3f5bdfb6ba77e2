/*
 * Edits the connection part of an LDAP directory entry. setData records a baseline URL, encryption
 * mode and certificate set and fills the fields; hasChanged compares the current field values with
 * that baseline. Every key-up and every encryption choice notifies change observers without a
 * payload, and the certificate panel is shown only for a mode other than NONE.
 * validateAndGetMessage checks only the URL scheme.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SslOptionsWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig.ConnectionSecurity;

/**
 * Connection settings of an LDAP directory: URL, encryption mode and, for an encrypted connection,
 * the certificate containers or files.
 */
public class LdapConnectionWidget extends Composite {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("URL")
        String url();

        @DefaultMessage("Encryption")
        String encryption();

        @DefaultMessage("CA certificate (container or file)")
        String caContainer();

        @DefaultMessage("Client certificate (container or file)")
        String certContainer();

        @DefaultMessage("PKCS#12 container or file")
        String pkcs12Container();

        @DefaultMessage("Client key (container or file)")
        String keyContainer();

        @DefaultMessage("The LDAP URL must start with ldap:// or ldaps://")
        String invalidUrl();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Carries no payload; observers call hasChanged or the getters to learn what changed.
     */
    private final Observable<Void> changeEntriesObservable = Observable.createObservable();
    private final TextBox urlField = createField();
    private final ListBoxExtended encryptionBox = new ListBoxExtended();
    private final TextBox caField = createField();
    private final TextBox certField = createField();
    private final TextBox pkcs12Field = createField();
    private final TextBox keyField = createField();
    private final FlowPanel sslPanel = new FlowPanel();

    /**
     * These initial baselines are replaced at once by the constructor's setData(null, null, null).
     */
    private String url = "";
    private ConnectionSecurity encryptionMode = ConnectionSecurity.NONE;
    private SslOptionsWidget.SslCertificates sslCertificates = new SslOptionsWidget.SslCertificates.Builder().build();

    public LdapConnectionWidget() {
        FlowPanel panel = new FlowPanel();
        panel.add(new ConfigEntry(MESSAGES.url(), urlField, APPStyle.getCss().marginItemAndTopLabel()));
        // Each item's text and value are the enum constant's name, which is what lets
        // getEncryptionMode map the selection back through valueOf and setData select by name.
        for (ConnectionSecurity mode : ConnectionSecurity.values()) {
            encryptionBox.addItem(mode.name(), mode.name());
        }
        encryptionBox.addStyleName(APPStyle.getCss().formBoxListBox());
        encryptionBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Hiding the certificate panel keeps the values typed into it, and
                // getSslCertificates still returns them while the mode is NONE.
                sslPanel.setVisible(getEncryptionMode() != ConnectionSecurity.NONE);
                changeEntriesObservable.notifyObservers(null);
            }
        });
        panel.add(new ConfigEntry(MESSAGES.encryption(), encryptionBox, APPStyle.getCss().marginItemAndTopLabel()));
        sslPanel.add(new ConfigEntry(MESSAGES.caContainer(), caField, APPStyle.getCss().marginItemAndTopLabel()));
        sslPanel.add(new ConfigEntry(MESSAGES.certContainer(), certField, APPStyle.getCss().marginItemAndTopLabel()));
        sslPanel.add(new ConfigEntry(MESSAGES.pkcs12Container(), pkcs12Field, APPStyle.getCss().marginItemAndTopLabel()));
        sslPanel.add(new ConfigEntry(MESSAGES.keyContainer(), keyField, APPStyle.getCss().marginItemAndTopLabel()));
        panel.add(sslPanel);
        // Called before initWidget so the widget starts with an empty URL, NONE selected and the
        // certificate panel hidden.
        setData(null, null, null);
        initWidget(panel);
    }

    private TextBox createField() {
        TextBox field = new TextBox();
        field.addStyleName(APPStyle.getCss().inputField());
        field.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                changeEntriesObservable.notifyObservers(null);
            }
        });
        return field;
    }

    /**
     * Observers are told after each edit.
     */
    public HandlerRegistration addChangeEntriesObserver(Observer<Void> observer) {
        return changeEntriesObservable.registerObserver(observer);
    }

    /**
     * Shows the given settings; they are what hasChanged compares with. Nulls show as empty and
     * unencrypted.
     */
    public void setData(String url, ConnectionSecurity encryptionMode, SslOptionsWidget.SslCertificates certificates) {
        // Nulls become the empty URL, NONE and an empty certificate set, so hasChanged can compare
        // without null checks.
        this.url = Strings.nullToEmpty(url);
        this.encryptionMode = encryptionMode == null ? ConnectionSecurity.NONE : encryptionMode;
        this.sslCertificates = certificates == null ? new SslOptionsWidget.SslCertificates.Builder().build() : certificates;
        urlField.setText(this.url);
        encryptionBox.setSelectedValue(this.encryptionMode.name());
        caField.setText(sslCertificates.getCaContainerOrEmpty());
        certField.setText(sslCertificates.getCertContainerOrEmpty());
        pkcs12Field.setText(sslCertificates.getPkcs12ContainerOrEmpty());
        keyField.setText(sslCertificates.getKeyContainerOrEmpty());
        sslPanel.setVisible(this.encryptionMode != ConnectionSecurity.NONE);
    }

    public String getUrl() {
        return urlField.getText().trim();
    }

    public ConnectionSecurity getEncryptionMode() {
        // Works only because every item value was added as a ConnectionSecurity name in the
        // constructor.
        return ConnectionSecurity.valueOf(encryptionBox.getSelectedValueAsString());
    }

    public SslOptionsWidget.SslCertificates getSslCertificates() {
        return new SslOptionsWidget.SslCertificates.Builder()
                .caContainerOrFile(caField.getText().trim())
                .certContainerOrFile(certField.getText().trim())
                .pkcs12ContainerOrFile(pkcs12Field.getText().trim())
                .keyContainerOrFile(keyField.getText().trim())
                .build();
    }

    public ValidationResult validateAndGetMessage() {
        String value = getUrl();
        if (!value.startsWith("ldap://") && !value.startsWith("ldaps://")) {
            urlField.setFocus(true);
            return ValidationResult.createInvalid(MESSAGES.invalidUrl());
        }
        return ValidationResult.createValid();
    }

    public boolean hasChanged() {
        SslOptionsWidget.SslCertificates current = getSslCertificates();
        return !url.equals(getUrl())
                || encryptionMode != getEncryptionMode()
                || !sslCertificates.getCaContainerOrEmpty().equals(current.getCaContainerOrEmpty())
                || !sslCertificates.getCertContainerOrEmpty().equals(current.getCertContainerOrEmpty())
                || !sslCertificates.getPkcs12ContainerOrEmpty().equals(current.getPkcs12ContainerOrEmpty())
                || !sslCertificates.getKeyContainerOrEmpty().equals(current.getKeyContainerOrEmpty());
    }

    public void setEnabled(boolean enabled) {
        // The certificate panel's visibility is left alone; only editability changes.
        urlField.setEnabled(enabled);
        encryptionBox.setEnabled(enabled);
        caField.setEnabled(enabled);
        certField.setEnabled(enabled);
        pkcs12Field.setEnabled(enabled);
        keyField.setEnabled(enabled);
    }
}

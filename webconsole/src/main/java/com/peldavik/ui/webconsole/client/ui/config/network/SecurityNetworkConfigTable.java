/*
 * Edits the security network settings: a list of trusted service networks and a list of encrypted
 * network pairs, each a NetworkScopeSection, plus a warning shown when the TLS feature is not
 * licensed. setData checks the user's privileges on each call. Without full access to that feature
 * it loads the encrypted pairs read-only, whatever the caller asked. hasChanges and isValid
 * combine both sections, and the edited entries are read back as widgets.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.SeverityMessage;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;

/**
 * The SECURITY group of the network page: trusted service networks and the network pairs whose
 * traffic is encrypted. Encrypted pairs can be edited only with the licensed TLS encryption
 * feature.
 */
public class SecurityNetworkConfigTable extends Composite {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Trusted service networks")
        String trustedNetworks();

        @DefaultMessage("Networks (in CIDR notation) from which services are accepted. Without any, all networks are trusted.")
        String trustedNetworksNotice();

        @DefaultMessage("Encrypted network pairs")
        String encryptedNetworks();

        @DefaultMessage("Traffic between the networks of a pair is encrypted with TLS.")
        String encryptedNetworksNotice();

        @DefaultMessage("Add network")
        String addNetwork();

        @DefaultMessage("Add network pair")
        String addNetworkPair();

        @DefaultMessage("Network encryption is not part of the license.")
        String notLicensed();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Consulted on each setData, so a change in access applies from the next load.
     */
    private final UserPrivileges userPrivileges;
    private final NetworkScopeSection trustedNetworks = new NetworkScopeSection(MESSAGES.trustedNetworks(),
            MESSAGES.trustedNetworksNotice(), MESSAGES.addNetwork(), false);
    private final NetworkScopeSection encryptedNetworks = new NetworkScopeSection(MESSAGES.encryptedNetworks(),
            MESSAGES.encryptedNetworksNotice(), MESSAGES.addNetworkPair(), true);
    private final SeverityMessage notLicensedMessage = new SeverityMessage(MESSAGES.notLicensed(),
            SeverityMessage.Level.WARNING);

    public SecurityNetworkConfigTable(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().configBox());
        panel.add(trustedNetworks.getTable());
        panel.add(encryptedNetworks.getTable());
        panel.add(notLicensedMessage);
        initWidget(panel);
    }

    public void setDefaults() {
        // Editable defaults, though the encrypted pairs still follow the licence check in setData.
        setData(new NetworkConfig(), false);
    }

    public void setData(NetworkConfig config, boolean readOnly) {
        // FULL access is required; any lesser access counts as not licensed.
        boolean licensed = userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_ENCRYPTED_TLS,
                UserPrivileges.AccessType.FULL);
        trustedNetworks.setData(config.getTrustedServiceNetworks(), readOnly);
        // Without the feature the pairs are still shown, only locked and with their add button
        // hidden.
        encryptedNetworks.setData(config.getEncryptedNetworkPairs(), readOnly || !licensed);
        // Shown exactly when the pairs were locked for lack of the feature, not when the caller
        // asked for read-only.
        notLicensedMessage.setVisible(!licensed);
    }

    public boolean hasChanges() {
        return trustedNetworks.hasChanges() || encryptedNetworks.hasChanges();
    }

    public boolean isValid() {
        // The single & makes both sections mark their bad entries.
        return trustedNetworks.isValid() & encryptedNetworks.isValid();
    }

    public Iterable<RemovableScopeWidget> getTrustederviceNetworkWidgets() {
        return trustedNetworks.getEntries();
    }

    public Iterable<RemovableScopeWidget> getEncryptedNetworkWidgets() {
        return encryptedNetworks.getEntries();
    }
}

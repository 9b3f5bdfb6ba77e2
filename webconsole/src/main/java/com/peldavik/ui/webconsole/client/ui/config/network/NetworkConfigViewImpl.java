/*
 * Form view for network configuration, split into a general group and a security group, each shown
 * by its own table. setViewByTheGroup records the active group and shows only that group's table.
 * setData, hasChanges, isValid and extractConfig all switch on the active group, so it must be set
 * before them; switching on a null enum throws NullPointerException. Saving builds a NetworkConfig
 * from the last data given, replaces the active group's fields with values read from the table
 * widgets, and hands the result to the save observers. Discarding only notifies the refresh
 * observers.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.common.collect.Sets;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;
import com.peldavik.ui.webconsole.shared.configs.QosSettings;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implementation for the network configuration form.
 *
 */
@Singleton
public class NetworkConfigViewImpl extends ConfigurationForm implements NetworkConfigView {

    /**
     * Notified with a null payload when changes are discarded.
     */
    private final Observable<Void> refreshObservable = Observable.createObservable();
    /**
     * Receives the config built by extractConfig on save.
     */
    private final Observable<NetworkConfig> saveObservable = Observable.createObservable();

    private UserPrivileges userPrivileges;
    /**
     * Null until setViewByTheGroup is called, and every group switch depends on it.
     */
    private NetworkConfigState.NetworkConfigGroup networkConfigGroup;
    private GeneralNetworkConfigTable generalNetworkConfigTable;
    private SecurityNetworkConfigTable securityNetworkConfigTable;
    /**
     * Last config passed to setData. extractConfig builds on it, so fields this form does not edit
     * are kept.
     */
    private NetworkConfig data;

    /**
     * Both tables are added to the form container, then setDefaults hides them until a group is
     * chosen.
     */
    @Inject
    public NetworkConfigViewImpl(UserPrivileges userPrivileges, EventBus eventBus) {
        this.userPrivileges = userPrivileges;
        this.generalNetworkConfigTable = new GeneralNetworkConfigTable();
        super.addConfigContainerEntry(generalNetworkConfigTable);
        this.securityNetworkConfigTable = new SecurityNetworkConfigTable(userPrivileges);
        super.addConfigContainerEntry(securityNetworkConfigTable);
        setDefaults();
    }

    @Override
    public void reset() {}

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<NetworkConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public void setViewByTheGroup(NetworkConfigState.NetworkConfigGroup group) {
        networkConfigGroup = group;
        // Only GENERAL and SECURITY are handled; any other group throws.
        switch(group) {
        case GENERAL:
            generalNetworkConfigTable.setVisible(true);
            securityNetworkConfigTable.setVisible(false);
            break;
        case SECURITY:
            generalNetworkConfigTable.setVisible(false);
            securityNetworkConfigTable.setVisible(true);
            break;
        default:
            throw new IllegalStateException(
                    "Unknown network configuration group: " + group);
        }
    }

    @Override
    public void setDefaults() {
        // Both tables end up hidden, so setViewByTheGroup is needed to show one again.
        generalNetworkConfigTable.setVisible(false);
        generalNetworkConfigTable.setDefaults();

        securityNetworkConfigTable.setVisible(false);
        securityNetworkConfigTable.setDefaults();
    }

    @Override
    public void setData(final NetworkConfig networkSettings) {
        this.data = networkSettings;
        // Read-only unless the user has FULL access to the NETWORK feature. It is computed before
        // the null check, so the buttons match the privileges even when there is no data.
        final boolean isReadOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.NETWORK,
                UserPrivileges.AccessType.FULL);
        setReadOnly(isReadOnly);
        // Null data resets and hides both tables. The null is also stored, so a later save starts
        // from an empty builder.
        if (networkSettings == null) {
            setDefaults();
            return;
        }
        // Only the active group's table gets the data; the other table keeps its previous content.
        switch(networkConfigGroup) {
        case GENERAL:
            generalNetworkConfigTable.setData(networkSettings, isReadOnly);
            break;
        case SECURITY:
            securityNetworkConfigTable.setData(networkSettings, isReadOnly);
            break;
        default:
            throw new IllegalStateException(
                    "Unknown network configuration group: " + networkConfigGroup);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only mode hides the form's buttons.
        super.setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // Only the active group's table is checked; edits in the hidden table are not counted.
        switch(networkConfigGroup) {
        case GENERAL:
            return generalNetworkConfigTable.hasChanges();
        case SECURITY:
            return securityNetworkConfigTable.hasChanges();
        default:
            throw new IllegalStateException(
                    "Unknown network configuration group: " + networkConfigGroup);
        }
    }

    @Override
    protected boolean isValid() {
        switch(networkConfigGroup) {
        case GENERAL:
            return generalNetworkConfigTable.isValid();
        case SECURITY:
            return securityNetworkConfigTable.isValid();
        default:
            throw new IllegalStateException(
                    "Unknown network configuration group: " + networkConfigGroup);
        }
    }

    @Override
    protected void saveConfiguration() {
        saveObservable.notifyObservers(extractConfig());
    }

    @Override
    protected void discardChanges() {
        // The view restores nothing itself. A refresh observer must reload the data and call
        // setData again.
        refreshObservable.notifyObservers(null);
    }

    private NetworkConfig extractConfig() {
        // Starting from the stored data keeps the other group's settings. With no data, the
        // builder starts empty.
        NetworkConfig.Builder configBuilder = (data == null) ? new NetworkConfig.Builder() : data.toBuilder();
        switch(networkConfigGroup) {
        case GENERAL:
            // Service networks
            Set<String> enabledServiceNetworks = Sets.newHashSet();
            for (RemovableScopeWidget networkScopeWidget : generalNetworkConfigTable
                    .getPredefinedServiceNetworkWidgets()) {
                // Each widget in this list must be a NetworkScopeEntryWidget, or the cast throws
                // ClassCastException.
                enabledServiceNetworks.add(
                        ((NetworkScopeEntryWidget) networkScopeWidget).getNetworkInCIDR());
            }
            configBuilder.setEnabledServiceNetworks(new ArrayList<>(enabledServiceNetworks));

            // Client networks
            Set<String> enabledClientNetworks = Sets.newHashSet();
            for (RemovableScopeWidget networkScopeWidget : generalNetworkConfigTable
                    .getPredefinedClientNetworkWidgets()) {
                enabledClientNetworks
                        .add(((NetworkScopeEntryWidget) networkScopeWidget).getNetworkInCIDR());
            }
            configBuilder.setEnabledClientNetworks(new ArrayList<>(enabledClientNetworks));

            // RDMA
            Set<Set<String>> addedNetworkPairsRdma = Sets.newHashSet();
            // Emptying the list first stops addRdmaNetworkPair from appending to pairs copied from
            // the stored data.
            configBuilder.setRdmaNetworkPairs(new ArrayList<>());
            // Widgets (A,B), (B,A), (A,C) produce the pairs (A,B) and (A,C), in widget order.
            for (RemovableScopeWidget scopeWidget : generalNetworkConfigTable.getRdmaNetworkWidgets()) {
                NetworkPair networkPair =
                        ((NetworkPairScopeEntryWidget) scopeWidget).getNetworkPair();
                // An unordered set of both networks makes (A, B) and (B, A) the same key. Only the
                // first of a reversed pair is kept.
                Set<String> networkPairKey = Sets.newHashSet(
                        networkPair.getFirstNetwork(), networkPair.getSecondNetwork());
                if (addedNetworkPairsRdma.contains(networkPairKey)) {
                    // already added, ignore this.
                    continue;
                }
                addedNetworkPairsRdma.add(networkPairKey);
                configBuilder.addRdmaNetworkPair(networkPair);
            }
            
            // QoS settings
            configBuilder.setQosSettings(new QosSettings.Builder()
                    .ibTrafficClass(generalNetworkConfigTable.getRdmaTrafficClass())
                    .ibServiceLevel(generalNetworkConfigTable.getRdmaServiceLevel())
                    .roceDscp(generalNetworkConfigTable.getRoceDscp()).build());
            break;
        case SECURITY:
            // Trusted service networks
            Set<String> trustedServiceNetworks = Sets.newHashSet();
            for (RemovableScopeWidget scopeWidget : securityNetworkConfigTable
                    .getTrustederviceNetworkWidgets()) {
                trustedServiceNetworks
                        .add(((NetworkScopeEntryWidget) scopeWidget).getNetworkInCIDR());
            }
            configBuilder.setTrustedServiceNetworks(new ArrayList<>(trustedServiceNetworks));

            Set<Set<String>> addedNetworkPairsEncryption = Sets.newHashSet();
            // Emptying the inherited encrypted pairs first means only the pairs currently shown
            // are saved.
            configBuilder.setEncryptedNetworkPairs(new ArrayList<>());
            for (RemovableScopeWidget scopeWidget : securityNetworkConfigTable
                    .getEncryptedNetworkWidgets()) {
                NetworkPair networkPair =
                        ((NetworkPairScopeEntryWidget) scopeWidget).getNetworkPair();
                // Same unordered-key rule as the RDMA pairs, so a reversed duplicate is skipped.
                Set<String> networkPairKey = Sets.newHashSet(
                        networkPair.getFirstNetwork(), networkPair.getSecondNetwork());
                if (addedNetworkPairsEncryption.contains(networkPairKey)) {
                    // already added, ignore this.
                    continue;
                }
                addedNetworkPairsEncryption.add(networkPairKey);
                configBuilder.addEncryptedNetworkPair(networkPair);
            }
            break;
        default:
            throw new IllegalStateException(
                    "Unknown network configuration group: " + networkConfigGroup);
        }
        // Only the active group's fields were replaced; every other field comes from the stored
        // data.
        return configBuilder.build();
    }
}

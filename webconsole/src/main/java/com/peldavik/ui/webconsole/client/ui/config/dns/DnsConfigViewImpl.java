/*
 * Edits whether the cluster's DNS server is enabled, through a single switch. setData records the
 * loaded flag as the baseline and shows it on the switch. It enables the switch and the form
 * buttons only for users with full DNS server access. hasChanges compares the switch with that
 * baseline. Saving wraps the switch value in a new config for save observers, and discarding only
 * notifies refresh observers.
 */
package com.peldavik.ui.webconsole.client.ui.config.dns;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the cluster's DNS server setting. Read-only without full DNS access.
 */
@Singleton
public class DnsConfigViewImpl extends ConfigurationForm implements DnsConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("DNS server")
        String dnsServer();

        @DefaultMessage("The cluster can answer DNS queries for the names of its services.")
        String dnsServerNotice();

        @DefaultMessage("Enable DNS server")
        String enable();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<DnsServerConfig> saveObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final SwitchEntry enableSwitch = new SwitchEntry(MESSAGES.enable());
    private final ConfigTable table = new ConfigTable(MESSAGES.dnsServer(), MESSAGES.dnsServerNotice());
    /**
     * Only the flag is kept, not the config object; it starts at the class default so hasChanges
     * is defined before the first setData.
     */
    private boolean enabled = DnsServerConfig.DEFAULT_ENABLE_DNS_SERVER;

    @Inject
    public DnsConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        table.addStyleName(APPStyle.getCss().configBox());
        table.addRow(enableSwitch);
        addConfigContainerEntry(table);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<DnsServerConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public void setData(DnsServerConfig config) {
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.DNS_SERVER_CONFIG,
                UserPrivileges.AccessType.FULL);
        // A null config falls back to the same default as the field, so the switch then shows
        // DEFAULT_ENABLE_DNS_SERVER.
        enabled = config == null ? DnsServerConfig.DEFAULT_ENABLE_DNS_SERVER : config.isEnable();
        // Reverses the hiding done by clearAll.
        table.setVisible(true);
        enableSwitch.setSwitchOn(enabled);
        enableSwitch.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // True only while the switch differs from the loaded value; flipping it back clears the
        // change.
        return enableSwitch.getValue() != enabled;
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
        // A switch cannot hold an invalid value, so there is nothing to check.
        return true;
    }

    @Override
    protected void saveConfiguration() {
        // The baseline is not updated here; hasChanges keeps reporting the change until setData
        // runs with the saved value.
        saveObservable.notifyObservers(new DnsServerConfig.Builder().enable(enableSwitch.getValue()).build());
    }

    @Override
    protected void discardChanges() {
        // The switch is not reset here; it returns to the loaded value only on the next setData.
        refreshObservable.notifyObservers(null);
    }
}

/*
 * Edits the device manager settings: a switch for automatic formatting of new devices and a text
 * box of comma-separated device tags. setData stores the loaded config as the baseline and fills
 * both controls. It enables them only for users with full device manager access. hasChanges
 * compares the controls against that baseline. Saving hands a config built from the controls to
 * save observers, while discarding only notifies refresh observers.
 */
package com.peldavik.ui.webconsole.client.ui.config.dm;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the device manager settings. Read-only without full device manager access.
 */
@Singleton
public class DeviceManagerConfigViewImpl extends ConfigurationForm implements DeviceManagerConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Device manager")
        String deviceManager();

        @DefaultMessage("New devices can be formatted automatically when they carry one of the given tags.")
        String deviceManagerNotice();

        @DefaultMessage("Format new devices automatically")
        String automaticFormatting();

        @DefaultMessage("Device tags (comma-separated)")
        String deviceTags();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<DeviceManagerConfig> saveObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final SwitchEntry formattingSwitch = new SwitchEntry(MESSAGES.automaticFormatting());
    private final TextBox tagsField = new TextBox();
    private final ConfigTable table = new ConfigTable(MESSAGES.deviceManager(), MESSAGES.deviceManagerNotice());
    /**
     * Baseline for hasChanges. It starts as an empty config so hasChanges works before the first
     * setData, and it is never null because setData substitutes an empty config for null.
     */
    private DeviceManagerConfig data = new DeviceManagerConfig();

    @Inject
    public DeviceManagerConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        tagsField.addStyleName(APPStyle.getCss().inputField());
        table.addStyleName(APPStyle.getCss().configBox());
        table.addRow(formattingSwitch);
        table.addRow(new ConfigEntry(MESSAGES.deviceTags(), tagsField, APPStyle.getCss().marginItemAndTopLabel()));
        addConfigContainerEntry(table);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<DeviceManagerConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public void setData(DeviceManagerConfig config) {
        data = config == null ? new DeviceManagerConfig() : config;
        // Read-only unless the user has FULL access to DEVICE_MANAGER; the controls stay filled
        // but disabled, and the form buttons are hidden.
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.DEVICE_MANAGER,
                UserPrivileges.AccessType.FULL);
        // Reverses the hiding done by clearAll.
        table.setVisible(true);
        formattingSwitch.setSwitchOn(data.isEnableAutomaticDeviceFormatting());
        // Tags are joined by comma and space, so ["ssd", "fast"] shows as "ssd, fast"; a null list
        // shows as an empty box.
        tagsField.setText(data.getDeviceTags() == null ? "" : Joiner.on(", ").join(data.getDeviceTags()));
        formattingSwitch.setEnabled(!readOnly);
        tagsField.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // A null stored list counts as empty, so an empty box against a config without tags is no
        // change.
        List<String> tags = data.getDeviceTags() == null ? Lists.<String>newArrayList() : data.getDeviceTags();
        // Order matters: stored ["a", "b"] against a box reading "b, a" yields different lists and
        // counts as a change, while extra spaces do not, since extractTags trims.
        return formattingSwitch.getValue() != data.isEnableAutomaticDeviceFormatting()
                || !extractTags().equals(tags);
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
        return true;
    }

    @Override
    protected void saveConfiguration() {
        // The baseline is not updated here, so hasChanges keeps reporting changes until setData
        // runs again with the saved values.
        saveObservable.notifyObservers(new DeviceManagerConfig.Builder()
                .enableAutomaticDeviceFormatting(formattingSwitch.getValue())
                .deviceTags(extractTags())
                .build());
    }

    @Override
    protected void discardChanges() {
        // The controls are not restored here; they return to the loaded values only when setData
        // is called again.
        refreshObservable.notifyObservers(null);
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, so " ssd, ,fast," yields ["ssd",
     * "fast"] and an empty box yields an empty list.
     */
    private List<String> extractTags() {
        return Lists.newArrayList(Splitter.on(',').trimResults().omitEmptyStrings().split(tagsField.getText()));
    }
}

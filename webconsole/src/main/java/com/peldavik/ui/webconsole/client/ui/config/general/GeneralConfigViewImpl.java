/*
 * Edits the cluster name in a single text box. setData stores the loaded name as the baseline and
 * fills the box. It enables the box and the form buttons only for users with full general config
 * access. hasChanges and saving both use the trimmed box text, so surrounding spaces are neither a
 * change nor saved. isValid rejects a name that is blank after trimming, and reset blanks both the
 * baseline and the box.
 */
package com.peldavik.ui.webconsole.client.ui.config.general;

import com.google.common.base.Strings;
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
import com.peldavik.ui.webconsole.shared.configs.GeneralConfig;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the general cluster settings (the cluster name). Read-only without full access.
 */
@Singleton
public class GeneralConfigViewImpl extends ConfigurationForm implements GeneralConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("General")
        String general();

        @DefaultMessage("The name of the cluster, shown in the header and on the login page.")
        String generalNotice();

        @DefaultMessage("Cluster name")
        String clusterName();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<UpdateGeneralConfiguration> saveObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final TextBox clusterNameField = new TextBox();
    private final ConfigTable table = new ConfigTable(MESSAGES.general(), MESSAGES.generalNotice());
    /**
     * Baseline for hasChanges; never null, since each assignment uses a literal or nullToEmpty.
     */
    private String clusterName = "";

    @Inject
    public GeneralConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        clusterNameField.addStyleName(APPStyle.getCss().inputField());
        table.addStyleName(APPStyle.getCss().configBox());
        table.addRow(new ConfigEntry(MESSAGES.clusterName(), clusterNameField, APPStyle.getCss().marginItemAndTopLabel()));
        addConfigContainerEntry(table);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<UpdateGeneralConfiguration> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public void reset() {
        // Clearing both keeps hasChanges false while the box is empty.
        clusterName = "";
        clusterNameField.setText("");
    }

    @Override
    public void setData(GeneralConfig config) {
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.GENERAL_CONFIG,
                UserPrivileges.AccessType.FULL);
        // A null config and a null name both become "", so the box shows empty text.
        clusterName = config == null ? "" : Strings.nullToEmpty(config.getClusterName());
        // Reverses the hiding done by clearAll.
        table.setVisible(true);
        clusterNameField.setText(clusterName);
        clusterNameField.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // The box text is trimmed before comparing, so stored "main" against "  main " is no
        // change, while "Main" is one.
        return !clusterName.equals(clusterNameField.getText().trim());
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
        // Whitespace alone counts as empty, so "   " is invalid; the field then takes focus for
        // the user to type a name.
        boolean valid = !clusterNameField.getText().trim().isEmpty();
        if (!valid) {
            clusterNameField.setFocus(true);
        }
        return valid;
    }

    @Override
    protected void saveConfiguration() {
        // Saves the trimmed name; the baseline is not updated here, so hasChanges stays true until
        // setData runs again.
        saveObservable.notifyObservers(new UpdateGeneralConfiguration.Builder()
                .clusterName(clusterNameField.getText().trim())
                .build());
    }

    @Override
    protected void discardChanges() {
        // The box is not reset here; it shows the loaded name again only on the next setData.
        refreshObservable.notifyObservers(null);
    }
}

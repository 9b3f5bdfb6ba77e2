/*
 * Edits the NFS settings as a config form with an on/off switch and a text area that holds one
 * export per line. setData loads a config into the fields and, depending on the user's NFS
 * privilege, locks them and hides the form buttons. The loaded config stays in data as the
 * baseline that hasChanges compares the fields against. Saving passes a request to the save
 * observers, or null when nothing differs. Discarding only asks the refresh observers to reload,
 * so the fields are refilled only when setData is called again.
 */
package com.peldavik.ui.webconsole.client.ui.config.nfs;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TextArea;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.SetNfsConfigRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the NFS settings: the enable switch and the exports, one a line. Read-only without full
 * NFS access.
 */
@Singleton
public class NfsConfigViewImpl extends ConfigurationForm implements NfsConfigView {

    /**
     * Texts of the page; GWT.create below supplies the implementation, which falls back to these
     * default messages.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("NFS")
        String nfs();

        @DefaultMessage("Access to volumes over NFS.")
        String nfsNotice();

        @DefaultMessage("Enable NFS")
        String enable();

        @DefaultMessage("Exports (one a line)")
        String exports();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<SetNfsConfigRequest> saveObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final SwitchEntry enableSwitch = new SwitchEntry(MESSAGES.enable());
    private final TextArea exportsField = new TextArea();
    private final ConfigTable table = new ConfigTable(MESSAGES.nfs(), MESSAGES.nfsNotice());
    /**
     * Last loaded config and baseline for hasChanges; it is never null, since reset and setData
     * always store an object.
     */
    private NfsConfig data = new NfsConfig();

    @Inject
    public NfsConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        exportsField.addStyleName(APPStyle.getCss().inputField());
        table.addStyleName(APPStyle.getCss().configBox());
        table.addRow(enableSwitch);
        table.addRow(new ConfigEntry(MESSAGES.exports(), exportsField, APPStyle.getCss().marginItemAndTopLabel()));
        addConfigContainerEntry(table);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<SetNfsConfigRequest> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public void reset() {
        // Replaces only the baseline and leaves the fields' text alone, so afterwards hasChanges
        // compares the current fields against an empty config.
        data = new NfsConfig();
    }

    @Override
    public void setData(NfsConfig config) {
        // The form is read-only unless the user has full access to the NFS config feature.
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.NFS_CONFIG,
                UserPrivileges.AccessType.FULL);
        // A null config is treated as an empty one, so the reads below need no null checks.
        data = config == null ? new NfsConfig() : config;
        table.setVisible(true);
        enableSwitch.setSwitchOn(data.isEnabled());
        // Shows each export on its own line, e.g. [/a, /b] becomes "/a\n/b".
        exportsField.setText(Joiner.on("\n").join(exports(data)));
        enableSwitch.setEnabled(!readOnly);
        exportsField.setEnabled(!readOnly);
        setButtonsVisible(!readOnly);
    }

    private static List<String> exports(NfsConfig config) {
        // Maps null exports to an empty list, so the join in setData and the equals in hasChanges
        // need no null check.
        return config.getExports() == null ? new ArrayList<String>() : config.getExports();
    }

    @Override
    public boolean hasChanges() {
        // The list comparison is order-sensitive, so swapping two lines counts as a change; blank
        // lines and surrounding spaces do not count, because extractExports drops them.
        return enableSwitch.getValue() != data.isEnabled() || !extractExports().equals(exports(data));
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        // Also hides the table and the buttons; setData makes the table visible again but shows
        // the buttons only for full access.
        super.clear();
        table.setVisible(false);
        setButtonsVisible(false);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    /**
     * Without changes there is nothing to save, and the observers receive null.
     */
    @Override
    protected void saveConfiguration() {
        saveObservable.notifyObservers(!hasChanges() ? null : new SetNfsConfigRequest.Builder()
                .config(new NfsConfig.Builder().enabled(enableSwitch.getValue()).exports(extractExports()).build())
                .build());
    }

    @Override
    protected void discardChanges() {
        refreshObservable.notifyObservers(null);
    }

    private List<String> extractExports() {
        // Splits the text into one export per line, trimming each and skipping empty lines, e.g.
        // "/a\n\n  /b " yields [/a, /b].
        return Lists.newArrayList(Splitter.on('\n').trimResults().omitEmptyStrings().split(exportsField.getText()));
    }
}

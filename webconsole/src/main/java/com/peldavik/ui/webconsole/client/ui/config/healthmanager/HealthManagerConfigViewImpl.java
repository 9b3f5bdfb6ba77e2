/*
 * Edits the health manager policies in five tables (cleanup, enforce placement, data rebalance,
 * metadata rebalance and recode), stacked in one panel with a link that sends observers a
 * DEVICE_MANAGER target. setData stores the loaded config and gives each table its policy. It sets
 * every table read-only unless the user has full health manager access. hasChanges and isValid
 * loop over the same list of tables. Saving rebuilds the whole config: the five edited policies
 * come from the tables, and the four policies without a table are copied from the stored config.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.CleanupPolicyTable;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.EnforcePlacementPolicyTable;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.HasPolicyTable;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.RebalanceDataPolicyTable;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.RebalanceMetadataPolicyTable;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables.RecodePolicyTable;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the health manager policies, one table per policy. Policies without a table are kept
 * as loaded. Read-only without full health manager access.
 */
@Singleton
public class HealthManagerConfigViewImpl extends ConfigurationForm implements HealthManagerConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("The handling of defective devices is set on the device manager page.")
        String goToDeviceManager();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Width given to every table for its value boxes, alongside the common table width below.
     */
    private static final int VALUE_BOX_WIDTH_PX = 80;
    private static final int TABLE_WIDTH_PX = 640;

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<HealthManagerConfig> saveObservable = Observable.createObservable();
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final CleanupPolicyTable cleanup = new CleanupPolicyTable(VALUE_BOX_WIDTH_PX, TABLE_WIDTH_PX);
    private final EnforcePlacementPolicyTable placement = new EnforcePlacementPolicyTable(VALUE_BOX_WIDTH_PX, TABLE_WIDTH_PX);
    private final RebalanceDataPolicyTable rebalanceData = new RebalanceDataPolicyTable(VALUE_BOX_WIDTH_PX, TABLE_WIDTH_PX);
    private final RebalanceMetadataPolicyTable rebalanceMetadata =
            new RebalanceMetadataPolicyTable(VALUE_BOX_WIDTH_PX, TABLE_WIDTH_PX);
    private final RecodePolicyTable recode = new RecodePolicyTable(VALUE_BOX_WIDTH_PX, TABLE_WIDTH_PX);
    /**
     * The same five tables as the fields. The loops in setData, hasChanges and isValid reach only
     * tables listed here, so a new table must be added both here and to the panel.
     */
    private final List<HasPolicyTable<?>> tables =
            Arrays.<HasPolicyTable<?>>asList(cleanup, placement, rebalanceData, rebalanceMetadata, recode);
    private final FlowPanel panel = new FlowPanel();
    /**
     * Source of the four policies that have no table; never null, since setData substitutes an
     * empty config for null.
     */
    private HealthManagerConfig data = new HealthManagerConfig();

    @Inject
    public HealthManagerConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        panel.add(cleanup);
        panel.add(placement);
        panel.add(rebalanceData);
        panel.add(rebalanceMetadata);
        panel.add(recode);
        Label link = new Label(MESSAGES.goToDeviceManager());
        link.addStyleName(APPStyle.getCss().clickableLabel());
        // Clicking the link only notifies goToTarget observers; this view does not navigate by
        // itself.
        link.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToTargetObservable.notifyObservers(
                        new GoToTargetObserver.Target(GoToTargetObserver.TargetType.DEVICE_MANAGER, null));
            }
        });
        panel.add(link);
        addConfigContainerEntry(panel);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<HealthManagerConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    @Override
    public void setData(HealthManagerConfig config) {
        // A null config becomes an empty one, so the getters below and in saveConfiguration run on
        // a non-null object.
        data = config == null ? new HealthManagerConfig() : config;
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.HEALTH_MANAGER,
                UserPrivileges.AccessType.FULL);
        // Reverses the hiding done by clearAll.
        panel.setVisible(true);
        cleanup.setData(data.getCleanupPolicy());
        placement.setData(data.getEnforcePlacementPolicy());
        rebalanceData.setData(data.getRebalanceDataPolicy());
        rebalanceMetadata.setData(data.getRebalanceMetadataPolicy());
        recode.setData(data.getRecodePolicy());
        // Every table gets the same read-only flag, and the form buttons follow it below.
        for (HasPolicyTable<?> table : tables) {
            table.setReadOnly(readOnly);
        }
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // A box that holds no number differs from any stored value.
        for (HasPolicyTable<?> table : tables) {
            // Returns at the first table that is invalid or changed; false only when all five are
            // valid and unchanged.
            if (!table.isValid() || table.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
        panel.setVisible(false);
        setButtonsVisible(false);
    }

    @Override
    protected boolean isValid() {
        // &= instead of && calls isValid on every table even after one fails; the form is valid
        // only if all five are.
        boolean valid = true;
        for (HasPolicyTable<?> table : tables) {
            valid &= table.isValid();
        }
        return valid;
    }

    @Override
    protected void saveConfiguration() {
        // The four policies without a table are taken from data and so go back as loaded; data
        // itself is not updated here.
        saveObservable.notifyObservers(new HealthManagerConfig.Builder()
                .automaticReleaseRolloutPolicy(data.getAutomaticReleaseRolloutPolicy())
                .catchupPolicy(data.getCatchupPolicy())
                .eraseSnapshotPolicy(data.getEraseSnapshotPolicy())
                .handleDefectiveDevicesPolicy(data.getHandleDefectiveDevicesPolicy())
                .cleanupPolicy(cleanup.getPolicy())
                .enforcePlacementPolicy(placement.getPolicy())
                .rebalanceDataPolicy(rebalanceData.getPolicy())
                .rebalanceMetadataPolicy(rebalanceMetadata.getPolicy())
                .recodePolicy(recode.getPolicy())
                .build());
    }

    @Override
    protected void discardChanges() {
        // The tables are not reset here; they show the loaded policies again only on the next
        // setData.
        refreshObservable.notifyObservers(null);
    }
}

/*
 * Edits the networks a tenant domain is restricted to, as a multi-line text field with one network
 * per line. The constructor builds and shows the dialog with the field and save button disabled.
 * setData fills the field from the TenantConfig and enables both, or shows an error on null. On
 * save, processYesClick checks each non-blank line and stops at the first bad one with an error.
 * Otherwise it sends a new TenantConfig to the observers added with addUpdateTenantObserver and
 * hides the dialog.
 */
package com.peldavik.ui.webconsole.client.ui.config.tenantdomain;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextArea;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Edits the networks from which the volume's tenant domain may be accessed, one network (address
 * and prefix length) per line; no line means no restriction. Shows itself; saving is possible once
 * the tenant has arrived through setData.
 */
public class EditVolumeLevelRestrictionsDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Configure Access Networks of Volume \"{0}\"")
        String title(String volumeName);

        @DefaultMessage("Access to the volume is restricted to these networks of its tenant domain, one per line (e.g. 10.0.0.0/8). Without networks there is no restriction.")
        String help();

        @DefaultMessage("Networks")
        String networks();

        @DefaultMessage("\"{0}\" is no network (address/prefix length).")
        String invalidNetwork(String network);

        @DefaultMessage("The tenant domain of the volume could not be loaded.")
        String tenantMissing();
    }

    /**
     * Fires once per successful save; observers get a newly built TenantConfig, not the instance
     * passed to setData.
     */
    private final Observable<TenantConfig> updateTenantObservable = Observable.createObservable();
    private final TextArea networksField = new TextArea();
    /**
     * Null until setData delivers a tenant, and null after a failed load; processYesClick reads
     * its id and name, so saving waits for a real tenant.
     */
    private TenantConfig tenant;

    public EditVolumeLevelRestrictionsDialogBox(String volumeUuid, VolumeResolver volumeResolver) {
        setText(MESSAGES.title(volumeResolver.getVolumeName(volumeUuid)));
        setDialogMessage(MESSAGES.help());
        networksField.addStyleName(APPStyle.getCss().inputField());
        networksField.setVisibleLines(6);
        // Disabled until data arrives, so nothing can be typed into an empty field whose save
        // would replace the tenant's existing networks.
        networksField.setEnabled(false);
        addDialogEntry(MESSAGES.networks(), networksField, 120);
        getConfirmButton().setText(SharedMessages.MESSAGES.save());
        getConfirmButton().setEnabled(false);
        // The dialog is visible straight away; the tenant is delivered later through setData.
        showCentered();
    }

    /**
     * @param tenant the volume's tenant domain; null when it could not be loaded
     */
    public void setData(@Nullable TenantConfig tenant) {
        this.tenant = tenant;
        // With no tenant the field and save button stay disabled, so only cancelling is left.
        if (tenant == null) {
            setErrorMessage(MESSAGES.tenantMissing());
            return;
        }
        StringBuilder text = new StringBuilder();
        // A null network list is shown like an empty one, as an empty field.
        if (tenant.getRestrictToNetworks() != null) {
            for (String network : tenant.getRestrictToNetworks()) {
                text.append(network).append('\n');
            }
        }
        networksField.setText(text.toString());
        networksField.setEnabled(true);
        getConfirmButton().setEnabled(true);
    }

    public HandlerRegistration addUpdateTenantObserver(Observer<TenantConfig> observer) {
        return updateTenantObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        List<String> networks = new ArrayList<String>();
        // Lines are split on "\n" only; a trailing "\r" is removed by the trim below, and blank
        // lines are skipped.
        for (String line : networksField.getText().split("\n")) {
            String network = line.trim();
            if (network.isEmpty()) {
                continue;
            }
            if (!network.matches("[0-9A-Fa-f.:]+/[0-9]{1,3}")) {
                // The first bad line ends the save: nothing is notified, the dialog stays open and
                // the lines already accepted are dropped.
                setErrorMessage(MESSAGES.invalidNetwork(network));
                return;
            }
            networks.add(network);
        }
        // Only the tenant id, name and new networks are set on the builder; an empty list means no
        // restriction.
        updateTenantObservable.notifyObservers(new TenantConfig.Builder().tenantId(tenant.getTenantId())
                .name(tenant.getName()).restrictToNetworks(networks).build());
        hide();
    }

    @Override
    protected void processNoClick() {
        // Cancelling sends nothing to observers.
        hide();
    }

    /**
     * While the field is disabled, before data arrives or after a failed load, Enter is not
     * claimed here.
     */
    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Enter in the networks field starts a new line
        return keyCode == KeyCodes.KEY_ENTER && networksField.isEnabled();
    }
}

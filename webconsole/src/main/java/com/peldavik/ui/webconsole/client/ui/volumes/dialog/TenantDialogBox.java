/*
 * A modal dialog that asks for a tenant name and reports the result to its observers as a
 * TenantConfig. The constructor shows the dialog at once, so callers register with
 * addTenantObserver right after construction; only the confirm click notifies. A blank name keeps
 * the dialog open with an error. A valid name notifies the observers and then closes the dialog.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;

import javax.annotation.Nullable;

/**
 * Creates a tenant domain or renames one; the tenant's other settings are kept. Shows itself.
 */
public class TenantDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Create Tenant Domain")
        String createTitle();

        @DefaultMessage("Rename Tenant Domain")
        String renameTitle();

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Enter a name.")
        String missingName();
    }

    private final Observable<TenantConfig> tenantObservable = Observable.createObservable();
    private final TextBox nameField = new TextBox();
    /**
     * Null in create mode. It decides the title, the confirm button text and how processYesClick
     * builds the config.
     */
    private final TenantConfig tenant;

    /**
     * @param tenant the tenant to rename; null to create one
     */
    public TenantDialogBox(@Nullable TenantConfig tenant) {
        this.tenant = tenant;
        setText(tenant == null ? MESSAGES.createTitle() : MESSAGES.renameTitle());
        nameField.addStyleName(APPStyle.getCss().inputField());
        if (tenant != null) {
            nameField.setText(tenant.getName());
        }
        // 120 is the label column width in pixels.
        addDialogEntry(MESSAGES.name(), nameField, 120);
        getConfirmButton().setText(tenant == null ? SharedMessages.MESSAGES.create() : SharedMessages.MESSAGES.save());
        // The dialog is shown before any observer can be registered, which is harmless because
        // observers are notified only on confirm.
        showCentered();
        nameField.setFocus(true);
    }

    public HandlerRegistration addTenantObserver(Observer<TenantConfig> observer) {
        return tenantObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        String name = nameField.getText().trim();
        // A name made only of spaces is rejected as well. The dialog stays open so the user can
        // correct it.
        if (name.isEmpty()) {
            setErrorMessage(MESSAGES.missingName());
            return;
        }
        // a new tenant's id is the name given
        tenantObservable.notifyObservers(tenant == null ? new TenantConfig.Builder().tenantId(name).name(name).build()
                : new TenantConfig.Builder().tenantId(tenant.getTenantId()).name(name)
                        .restrictToNetworks(tenant.getRestrictToNetworks()).build());
        // Hidden only after a valid name was sent, so a rejected attempt leaves the dialog open
        // for another try.
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        return false;
    }
}

/*
 * Shows a quota's limits in one text field per supported resource type and, on confirm, parses
 * them back into a new Quota for the same entity. The constructor builds the title from the given
 * volumes, prefills the fields, hides the save button without full quota access and shows the
 * dialog at once. processYesClick checks every non-empty field in display order, stops at the
 * first bad one with an error message and otherwise notifies the observers added through
 * addSaveQuotaObserver and closes.
 */
package com.peldavik.ui.webconsole.client.ui.quotas;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the limits of a quota, one field per quota resource type; an empty field means no limit.
 * Disk space is entered in GB (10^9 bytes). Shows itself; read-only without full quota access.
 */
public class EditQuotaDialog extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Disk-space limits are held in bytes and divided or multiplied by this factor where they meet
     * the text fields.
     */
    private static final long BYTES_PER_GB = 1000000000L;

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Edit Quota of {0}")
        String title(String entities);

        @DefaultMessage("{0} (GB)")
        String inGigabytes(String type);

        @DefaultMessage("Enter a non-negative number for \"{0}\" or leave it empty.")
        String invalidLimit(String type);
    }

    private final Observable<Quota> saveQuotaObservable = Observable.createObservable();
    /**
     * Insertion-ordered, so processYesClick walks the fields in display order and reports the
     * first invalid one in that order.
     */
    private final Map<QuotaResource.Type, TextBox> limitFields = new LinkedHashMap<QuotaResource.Type, TextBox>();
    private final Quota quota;

    public EditQuotaDialog(QuotaDialogRequest request, List<VolumeDescriptor> volumes, TenantResolver tenantResolver,
            UserPrivileges userPrivileges) {
        this.quota = request.getQuota();
        StringBuilder names = new StringBuilder();
        for (VolumeDescriptor volume : volumes) {
            // Entries read tenant/volume, separated by commas; with no volumes, as for a tenant
            // quota, the title gets an empty name list.
            names.append(names.length() == 0 ? "" : ", ")
                    .append(VolumeUtils.determineTenantNameOrReturnId(volume.getTenantId(), tenantResolver))
                    .append('/').append(volume.getVolumeName());
        }
        setText(MESSAGES.title(names.toString()));
        for (QuotaResource.Type type : QuotaUtils.SUPPORTED_QUOTA_RESOURCE_TYPES) {
            TextBox field = new TextBox();
            field.addStyleName(APPStyle.getCss().inputField());
            // getLimits() is checked first, so a quota without limits leaves every field empty,
            // meaning no limit.
            QuotaResource limit = quota.getLimits() == null ? null : quota.getQuota(type);
            if (limit != null) {
                // Disk space is shown in GB as a double, e.g. 2500000000 bytes becomes "2.5";
                // other types show the raw value.
                field.setText(isDiskSpace(type) ? String.valueOf((double) limit.getValue() / BYTES_PER_GB)
                        : String.valueOf(limit.getValue()));
            }
            limitFields.put(type, field);
            addDialogEntry(typeText(type), field, 220);
        }
        getConfirmButton().setText(SharedMessages.MESSAGES.save());
        // Without full access there is no way to confirm, so the dialog is read-only in effect
        // although the fields stay editable.
        getConfirmButton().setVisible(userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.QUOTAS,
                UserPrivileges.AccessType.FULL));
        showCentered();
    }

    public HandlerRegistration addSaveQuotaObserver(Observer<Quota> observer) {
        return saveQuotaObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // Only the entity is copied; every limit comes from the fields, so a cleared field drops
        // that limit.
        Quota.Builder builder = new Quota.Builder().entity(quota.getEntity());
        for (Map.Entry<QuotaResource.Type, TextBox> entry : limitFields.entrySet()) {
            String text = entry.getValue().getText().trim();
            if (text.isEmpty()) {
                continue;
            }
            double value;
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // Unparsable text becomes -1 so that it fails the negative check below.
                value = -1;
            }
            // Disk space may be fractional, other types must be whole, so "1.5" is accepted in GB
            // but rejected for any other type. On error the dialog stays open and nothing is sent.
            if (value < 0 || (!isDiskSpace(entry.getKey()) && value != Math.floor(value))) {
                setErrorMessage(MESSAGES.invalidLimit(typeText(entry.getKey())));
                return;
            }
            builder.addLimit(new QuotaResource.Builder().type(entry.getKey())
                    .value(Math.round(isDiskSpace(entry.getKey()) ? value * BYTES_PER_GB : value)).build());
        }
        saveQuotaObservable.notifyObservers(builder.build());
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

    private static boolean isDiskSpace(QuotaResource.Type type) {
        // Matched by name suffix, the same test QuotaListViewImpl uses to pick a byte format.
        return type.name().endsWith("DISK_SPACE");
    }

    private static String typeText(QuotaResource.Type type) {
        String text = Tools.capitalizeFirstLetter(Tools.replaceUnderscoresBySpace(type.name()).toLowerCase());
        // Disk-space labels get the GB suffix, matching the unit the field is parsed in.
        return isDiskSpace(type) ? MESSAGES.inGigabytes(text) : text;
    }
}

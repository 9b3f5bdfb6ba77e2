/*
 * Shows a user's access keys as a table with one row per key, rebuilt from scratch by each setData
 * call. The columns are key id, type, tenant (its resolved name, else its id) and expiry text.
 * Unless read-only, a fifth column holds a delete label. Clicking that label only notifies the
 * observers added with addDeleteAccessKeyObserver with the key id; the row stays until setData is
 * called again. Rows of tenants missing from the given membership list get a disabled style.
 */
package com.peldavik.ui.webconsole.client.ui.config.users;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;

import java.util.List;

import javax.annotation.Nullable;

/**
 * List of a user's access keys: id, type, tenant and expiry, with a delete link per key unless
 * read-only. Keys of tenants the user is no longer a member of are shown greyed.
 */
public class AccessKeyListWidget extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Carries the id of the key to delete; the widget itself never removes a key.
     */
    private final Observable<String> deleteAccessKeyObservable = Observable.createObservable();
    private final boolean readOnly;
    private final TenantResolver tenantResolver;
    private final FlexTableExtended table;

    public AccessKeyListWidget(boolean readOnly, TenantResolver tenantResolver) {
        this.readOnly = readOnly;
        this.tenantResolver = tenantResolver;
        table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        initWidget(table);
    }

    /**
     * Notified with the id of the key whose delete link was clicked.
     */
    public HandlerRegistration addDeleteAccessKeyObserver(Observer<String> observer) {
        return deleteAccessKeyObservable.registerObserver(observer);
    }

    public void setData(@Nullable List<AccessKeyCredentials> accessKeys, @Nullable List<String> memberOfTenants) {
        // Emptied first so that repeated calls replace the rows instead of appending to them.
        table.removeAllRows();
        // A null or empty key list shows a single "No access keys" label in cell (0, 0) and no
        // further rows.
        if (accessKeys == null || accessKeys.isEmpty()) {
            table.setWidget(0, 0, createLabel(MESSAGES.noAccessKeys()));
            return;
        }
        for (final AccessKeyCredentials key : accessKeys) {
            // The table was emptied above, so the first key lands in row 0, the next in row 1, and
            // so on.
            int row = table.getRowCount();
            String tenant = "";
            if (key.getTenantId() != null) {
                String tenantName = tenantResolver.getTenantName(key.getTenantId());
                // The raw tenant id is shown when the resolver has no name for it; a key without a
                // tenant id gets an empty cell.
                tenant = tenantName != null ? tenantName : key.getTenantId();
            }
            table.setWidget(row, 0, createLabel(key.getAccessKeyId()));
            table.setWidget(row, 1, createLabel(key.getAccessKeyType() == null ? ""
                    : Tools.replaceUnderscoresBySpace(key.getAccessKeyType().name().toLowerCase())));
            table.setWidget(row, 2, createLabel(tenant));
            // The timestamp is in seconds and is scaled to milliseconds for the formatter, e.g.
            // 86400 s becomes 86400000 ms; zero or a negative value shows "no expiry".
            table.setWidget(row, 3, createLabel(key.getExpirationTimestampS() > 0
                    ? MESSAGES.expires(Tools.formatToDateMedium(key.getExpirationTimestampS() * 1000))
                    : MESSAGES.noExpiry()));
            // Greyed only when the key has a tenant, a membership list was given and that tenant
            // is not in it; a null membership list greys no row.
            if (key.getTenantId() != null && memberOfTenants != null && !memberOfTenants.contains(key.getTenantId())) {
                table.getRowFormatter().addStyleName(row, APPStyle.getCss().disabledLabel());
            }
            if (!readOnly) {
                Label deleteLabel = createLabel(MESSAGES.delete());
                deleteLabel.addStyleName(APPStyle.getCss().clickableLabel());
                // Each handler captures its own final key, so every delete label reports the id of
                // its own row.
                deleteLabel.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        deleteAccessKeyObservable.notifyObservers(key.getAccessKeyId());
                    }
                });
                table.setWidget(row, 4, deleteLabel);
            }
        }
    }

    /**
     * All cells share this label style, including the "No access keys" text and the delete link.
     */
    private static Label createLabel(String text) {
        Label label = new Label(text);
        label.addStyleName(APPStyle.getCss().label14_18_R());
        return label;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("No access keys")
        String noAccessKeys();

        @DefaultMessage("expires {0}")
        String expires(String date);

        @DefaultMessage("no expiry")
        String noExpiry();

        @DefaultMessage("delete")
        String delete();
    }
}

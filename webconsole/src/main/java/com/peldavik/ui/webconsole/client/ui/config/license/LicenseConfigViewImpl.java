/*
 * Shows the licence page as one box: a header, a two-column table of licence details, optional
 * info and warning messages, and a usage table. setData rebuilds the details and messages from
 * scratch on every call, so repeated calls never stack rows. It also feeds the usage table a
 * single cluster-wide quota built from the licence's logical limit and usage. clearAll only hides
 * the box, and the next setData makes it visible again; as a singleton, one instance and its
 * widgets serve every visit to the page.
 */
package com.peldavik.ui.webconsole.client.ui.config.license;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.SeverityMessage;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.configs.License;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * The licence page: the licence's details as the cluster reports them, and its capacity usage.
 */
@Singleton
public class LicenseConfigViewImpl extends Composite implements LicenseConfigView {

    /**
     * Texts resolved through GWT i18n; the DefaultMessage values are used when no translation is
     * supplied.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("License")
        String license();

        @DefaultMessage("Category")
        String category();

        @DefaultMessage("Customer")
        String customer();

        @DefaultMessage("Product version")
        String productVersion();

        @DefaultMessage("Expires in")
        String expiresIn();

        @DefaultMessage("never")
        String never();

        @DefaultMessage("expired")
        String expired();

        @DefaultMessage("Logical capacity limit")
        String logicalLimit();

        @DefaultMessage("Physical capacity limit")
        String physicalLimit();

        @DefaultMessage("unlimited")
        String unlimited();

        @DefaultMessage("Cluster")
        String cluster();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * The whole page; its visibility is the only thing clearAll changes.
     */
    private final FlowPanel box = new FlowPanel();
    private final FlexTableExtended details = new FlexTableExtended(0);
    private final FlowPanel messages = new FlowPanel();
    private final LicenseUsageTable usageTable = new LicenseUsageTable();

    public LicenseConfigViewImpl() {
        box.addStyleName(APPStyle.getCss().configBox());
        Label header = new Label(MESSAGES.license());
        header.addStyleName(APPStyle.getCss().contentBoxHeader());
        box.add(header);
        details.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        box.add(details);
        box.add(messages);
        box.add(usageTable);
        initWidget(box);
    }

    @Override
    public void setData(License license) {
        // Undoes an earlier clearAll, then empties the details and messages so that this call's
        // values replace the last ones.
        box.setVisible(true);
        details.removeAllRows();
        messages.clear();
        // With no licence the details stay empty and the usage table gets an empty list, so it
        // shows no usage left over from an earlier licence.
        if (license == null) {
            usageTable.setUsage(new ArrayList<Quota>());
            return;
        }
        // A missing category shows as an empty cell rather than failing on name().
        addDetail(MESSAGES.category(), license.getCategory() == null ? "" : license.getCategory().name());
        // The customer id is appended in parentheses only when present: name "N" and id "7" give
        // "N (7)", and a missing name with id "7" gives " (7)".
        addDetail(MESSAGES.customer(), Strings.nullToEmpty(license.getCustomerName())
                + (Strings.isNullOrEmpty(license.getCustomerId()) ? "" : " (" + license.getCustomerId() + ")"));
        addDetail(MESSAGES.productVersion(), Strings.nullToEmpty(license.getProductVersion()));
        long timeLeftMs = license.getTimeLeftToExpireInMs();
        // An expiry timestamp of 0 means the licence never expires and takes precedence over the
        // time left. Otherwise zero or negative time left shows as expired, and any positive
        // remainder is formatted as a duration.
        addDetail(MESSAGES.expiresIn(), license.getExpiryDateTimestampInS() == 0L ? MESSAGES.never()
                : timeLeftMs <= 0 ? MESSAGES.expired() : Tools.formatMilliseconds2(timeLeftMs));
        addDetail(MESSAGES.logicalLimit(), formatLimit(license.getLimitedToTotalLogicalBytes()));
        addDetail(MESSAGES.physicalLimit(), formatLimit(license.getLimitedToTotalPhysicalBytes()));
        if (!Strings.isNullOrEmpty(license.getLicenseInfoMessage())) {
            Label info = new Label(license.getLicenseInfoMessage());
            info.addStyleName(APPStyle.getCss().label14_18_R());
            messages.add(info);
        }
        // The warning becomes a severity-styled message, unlike the info text, which is a plain
        // label.
        if (!Strings.isNullOrEmpty(license.getLicenseWarningMessage())) {
            messages.add(new SeverityMessage(license.getLicenseWarningMessage(), SeverityMessage.Level.WARNING));
        }
        usageTable.setUsage(toUsage(license));
    }

    /**
     * Zero or negative limits mean no limit: 0 shows "unlimited", while 5000000000 is formatted in
     * decimal byte units.
     */
    private static String formatLimit(long bytes) {
        return bytes > 0 ? NumberUnitFormatter.getDecimalBytesFormat().format(bytes) : MESSAGES.unlimited();
    }

    /**
     * Appends one row at the current end of the table, so details appear in call order, with the
     * name in column 0 and the value in column 1.
     */
    private void addDetail(String name, String value) {
        int row = details.getRowCount();
        Label nameLabel = new Label(name);
        nameLabel.addStyleName(APPStyle.getCss().label12_18_M_g());
        details.setWidget(row, 0, nameLabel);
        Label valueLabel = new Label(value);
        valueLabel.addStyleName(APPStyle.getCss().label14_18_R());
        details.setWidget(row, 1, valueLabel);
    }

    /**
     * The cluster's usage against the licence's limits, as one system quota. Only logical usage is
     * reported.
     */
    private static List<Quota> toUsage(License license) {
        // A new list on each call, so the usage table never shares one with an earlier call.
        List<Quota> usage = new ArrayList<Quota>();
        // Limit and usage are both logical disk space. The limit is passed unchanged, so a licence
        // without a logical limit hands the table a limit of 0 or less.
        usage.add(new Quota.Builder()
                .entity(new ConsumingEntity.Builder().identifier(MESSAGES.cluster())
                        .entityType(ConsumingEntity.Type.SYSTEM).build())
                .addLimit(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE)
                        .value(license.getLimitedToTotalLogicalBytes()).build())
                .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE)
                        .value(license.getCurrentUsageTotalLogicalBytes()).build())
                .build());
        return usage;
    }

    @Override
    public void resetScroll() {
        // Scrolls the browser window, not the box, back to the top.
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        // Only hides the box; the old rows remain in the widgets until the next setData replaces
        // them.
        box.setVisible(false);
    }
}

/*
 * Shows license usage as one bar per consumer, built from a list of quotas. setUsage rebuilds the
 * panel: a header label, then one row per quota from createRow. createRow uses the logical disk
 * space limit when it is positive and the physical one otherwise, adds that row's usage and limit
 * to the matching running total, and sets the header text for that kind. When two or more rows
 * exist, createTotalRow turns the totals into a synthetic quota and renders it through the same
 * createRow. The header label and both totals are shared state that setUsage creates, so createRow
 * only works after setUsage has set them.
 */
package com.peldavik.ui.webconsole.client.ui.config.license;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.StatusBarWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import java.util.List;

import javax.annotation.Nullable;

public class LicenseUsageTable extends Composite {

    public interface WidgetMessages extends Messages {

        @LocalizableResource.Description("Item name")
        @Messages.DefaultMessage("License usage by capacity")
        String capacityUsage();

        @LocalizableResource.Description("Item name")
        @Messages.DefaultMessage("License usage by device capacity")
        String deviceCapacityUsage();

        @LocalizableResource.Description("Label")
        @Messages.DefaultMessage("total")
        String total();
    }

    public interface Resources extends ClientBundle {

        @Source({ "css/LicenseUsageTable.css" })
        Css css();

        public interface Css extends CssResource {

            String leftColumn();

            String consumerLabel();

            String totalRow();

            String table();

            String titlePanel();

            String diagramPanel();
        }
    }

    /**
     * Sums limit and usage for one disk-space kind. The limit stays null until a first limit is
     * added, and createTotalRow uses that to tell whether the kind appeared at all.
     */
    static class TotalUsage {
        private Long limit;
        private long usage;

        public void setLimit(QuotaResource quota) {
            // A null quota leaves the current limit unchanged.
            if (quota == null) {
                return;
            }

            this.limit = quota.getValue();
        }
        
        public void incrementLimit(long limit) {
            // Starts from the given value when no limit is set yet: limits 100 then 50 give null,
            // then 100, then 150.
            this.limit = (this.limit == null) ? limit : this.limit + limit;
        }

        public void incrementUsage(long usage) {
            this.usage += usage;
        }

        public Long getLimit() {
            return limit;
        }

        public long getUsage() {
            return usage;
        }

    }


    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);

    private static final Resources.Css CSS = RES.css();

    static {
        // Injects the stylesheet into the page once, before any widget uses these class names.
        CSS.ensureInjected();
    }

    /**
     * Locale-dependent percent format, so a factor of 0.42 renders as "42%".
     */
    private static final NumberFormat PERCENTAGE = NumberFormat.getPercentFormat();

    /**
     * setUsage replaces both totals on every call, so sums never carry over from earlier data.
     */
    private TotalUsage logicalTotal;
    private TotalUsage physicalTotal;
    private VerticalPanel table = new VerticalPanel();
    /**
     * Header whose text each built row overwrites, so it names the kind used by the last row
     * built.
     */
    private Label usageDefinitionLabel;

    public LicenseUsageTable() {
        table.addStyleName(CSS.table());

        initWidget(table);
    }

    public void setUsage(final List<Quota> data) {
        // Clearing first keeps repeated calls from stacking panels.
        table.clear();

        // add title
        SimplePanel titleWrapper = new SimplePanel();
        titleWrapper.addStyleName(CSS.titlePanel());
        table.add(titleWrapper);
        usageDefinitionLabel = new Label();
        usageDefinitionLabel.addStyleName(APPStyle.getCss().tableBoxHeader());
        titleWrapper.add(usageDefinitionLabel);

        // add rows
        FlowPanel diagramPanel = new FlowPanel();
        diagramPanel.addStyleName(CSS.diagramPanel());

        // The totals are created before the early return, so createTotalRow never reads totals
        // left over from earlier data. On null or empty data the header stays in the panel, so
        // isEmpty is false afterwards.
        logicalTotal = new LicenseUsageTable.TotalUsage();
        physicalTotal = new LicenseUsageTable.TotalUsage();
        if (data == null || data.isEmpty()) {
            return;
        }

        for (Quota geoMapping : data) {
            if (geoMapping == null) {
                continue;
            }
            // createRow returns null for a quota with no positive logical or physical limit, and
            // such quotas get no row.
            Widget row = createRow(geoMapping);

            if (row != null) {
                diagramPanel.add(row);
            }
        }

        // add rows table
        if (diagramPanel.getWidgetCount() > 0) {
            // The container is added only when at least one row was built, so with no usable
            // quotas the panel holds just the header.
            FlexTableExtended widgetContainer = new FlexTableExtended();
            widgetContainer.setCellSpacing(0);
            widgetContainer.setCellPadding(0);
            table.add(widgetContainer);
            widgetContainer.setWidget(0, 0, diagramPanel);

            // add total row
            if(diagramPanel.getWidgetCount() > 1) {
                // The total row is built only for two or more rows, because one row's total would
                // repeat it. It is appended last, after all consumer rows.
                Widget row = createTotalRow();
                if (row != null) {
                    row.addStyleName(CSS.totalRow());
                    diagramPanel.add(row);
                }
            }                                                 
        } 
    }

    public boolean isEmpty() {
        // Only true before the first setUsage, because setUsage always adds the title wrapper.
        return table.getWidgetCount() == 0;
    }

    private Widget createTotalRow() {
        // The total uses a SYSTEM entity named by the localized "total" message. A limit and usage
        // resource is added only for a kind whose total limit is not null.
        Quota.Builder totalQuota = new Quota.Builder().entity(
                new ConsumingEntity.Builder().identifier(MESSAGES.total()).entityType(ConsumingEntity.Type.SYSTEM).build());
        // add logical limit
        if(logicalTotal.getLimit() != null) {
            totalQuota.addLimit(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE).value(logicalTotal.getLimit()).build())
                    .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE).value(logicalTotal.getUsage()).build());
        }
        
        // add physical limit
        if(physicalTotal.getLimit() != null) {
            totalQuota.addLimit(new QuotaResource.Builder().type(QuotaResource.Type.PHYSICAL_DISK_SPACE).value(physicalTotal.getLimit()).build())
                .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.PHYSICAL_DISK_SPACE).value(physicalTotal.getUsage()).build());
        }
        // createRow prefers the logical kind, so when both kinds appeared the total row shows the
        // logical one. Logical rows 100/30 and 200/50 give a total bar of 80 of 300.
        return createRow(totalQuota.build());
   }

    @Nullable
    private Widget createRow(final Quota quotaSetting) {
        String consumerIdentifier = quotaSetting.getEntity().getIdentifier();

        Label consumerLabel = new Label();
        consumerLabel.addStyleName(APPStyle.getCss().label12_18_R_g());
        consumerLabel.addStyleName(CSS.consumerLabel());

        
        QuotaResource logicalQuota = quotaSetting.getQuota(QuotaResource.Type.LOGICAL_DISK_SPACE);
        QuotaResource physicalQuota = quotaSetting.getQuota(QuotaResource.Type.PHYSICAL_DISK_SPACE);
        
        FlexTableExtended consumerRow = new FlexTableExtended();

        // Logical space wins. A quota carrying both kinds shows only logical, and a limit of zero
        // or below counts as absent.
        if(logicalQuota != null && logicalQuota.getValue() > 0) {
            usageDefinitionLabel.setText(MESSAGES.capacityUsage());

            long usage = quotaSetting.getCurrentUsageValue(QuotaResource.Type.LOGICAL_DISK_SPACE);
            
            logicalTotal.incrementUsage(usage);
            logicalTotal.incrementLimit(logicalQuota.getValue());
            
            consumerRow.setWidget(0, 0, createQuotaBar(logicalQuota, usage));
    
            // add consumer label
            if (!Strings.isNullOrEmpty(consumerIdentifier)) {
                consumerLabel.setText(consumerIdentifier);
                consumerRow.setWidget(0, 1, consumerLabel);
            }

            return consumerRow;
        } 
        
        // Reached only when the logical limit is missing or not positive.
        if (physicalQuota != null && physicalQuota.getValue() > 0) {
            usageDefinitionLabel.setText(MESSAGES.deviceCapacityUsage());

            long usage = quotaSetting.getCurrentUsageValue(QuotaResource.Type.PHYSICAL_DISK_SPACE);
            
            physicalTotal.incrementUsage(usage);
            physicalTotal.incrementLimit(physicalQuota.getValue());
            
            consumerRow.setWidget(0, 0, createQuotaBar(physicalQuota, usage));
    
            // add consumer label
            if (!Strings.isNullOrEmpty(consumerIdentifier)) {
                consumerLabel.setText(consumerIdentifier);
                consumerRow.setWidget(0, 1, consumerLabel);
            }

            return consumerRow;
        }
        
        // Neither limit is positive, so no row is built and setUsage skips this quota.
        return null;
     }

    private static Widget createQuotaBar(QuotaResource quota, long usage) {
        // Fixed-size bar, 200 by 16.
        final StatusBarWidget usageBar = new StatusBarWidget(200d,16d);
        
        if (quota != null) {
            QuotaUtils.checkUsageAndApplyColor(usageBar, usage, quota.getValue());

            // Text reads as usage "of" limit, both in decimal byte units.
            usageBar.setValueText(
                    NumberUnitFormatter.getDecimalBytesFormat().format(usage) + " of "
                            + NumberUnitFormatter.getDecimalBytesFormat()
                            .format(quota.getValue()));
            Double percentage = QuotaUtils.calculateUsageFactor(usage,
                    quota.getValue());
            // A factor above 1.0 shows "> 100%" instead of a larger percentage, and a null factor
            // shows as 0%. So 1.2 gives "> 100%" and 0.42 gives "42%".
            usageBar.setRightSideValue((percentage != null && percentage > 1.0) ? "> 100%"
                    : PERCENTAGE.format(percentage == null ? 0d : percentage));
        } else {
            QuotaUtils.checkUsageAndApplyColor(usageBar, null);
        }


        return usageBar;
    }
}

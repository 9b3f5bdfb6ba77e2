/*
 * Shows per-tenant quotas as a sortable table: one row per quota, with a tenant label and one
 * usage bar for each resource type that at least one quota in the data limits. generateHeaders
 * builds all header cells and stores them in headerCellMap, keyed by the localized title from
 * convertResourceTypeToTitle. setQuota uses those same titles to find the cells again and hide the
 * ones that have no data. Because setQuota reads headerCellMap without a null check,
 * generateHeaders must have run before setQuota is first called. Header order and the order of
 * widgets in createRow must stay the same, or cells end up under the wrong columns.
 */
package com.peldavik.ui.webconsole.client.ui.myquobyte;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.widgets.header.TableHeaderCellWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.StatusBarWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.Table;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuotaTable extends Table {
    /**
     * Localized texts for this table. The column header labels are also the keys of headerCellMap,
     * so two resource types whose translated labels are identical would overwrite each other's
     * entry.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("No quota")
        @Description("Message shown when no entries available.")
        String noQuotas();

        @DefaultMessage("Tenant")
        @Description("Header label")
        String tenantHeader();

        @DefaultMessage("Logical disk usage / quota")
        @Description("Header label")
        String logicalHeaderLabel();

        @DefaultMessage("Logical SSD usage / quota")
        @Description("Header label")
        String logicalSsdHeaderLabel();

        @DefaultMessage("Logical HDD usage / quota")
        @Description("Header label")
        String logicalHddHeaderLabel();

        @DefaultMessage("Physical disk usage / quota")
        @Description("Header label")
        String physicalHeaderLabel();

        @DefaultMessage("Physical SSD usage / quota")
        @Description("Header label")
        String physicalSsdHeaderLabel();

        @DefaultMessage("Physical HDD usage / quota")
        @Description("Header label")
        String physicalHddHeaderLabel();

        @DefaultMessage("File count / quota")
        @Description("Header label")
        String filecountHeaderLabel();

        /**
         * Bar caption with both values already formatted by the column's NumberUnitFormatter, e.g.
         * used "120" and quota "1000" give "120 of 1000".
         */
        @DefaultMessage("{0} of {1}")
        @Description("Title")
        String quotaUsage(String used, String quota);
    }

    /**
     * Style names for the header labels; logicalEntry is shared by the three logical columns and
     * physicalEntry by the three physical ones.
     */
    public interface Resources extends ClientBundle {
        interface Css extends CssResource {
            String tenantEntry();
            String logicalEntry();
            String physicalEntry();
            String filecountEntry();
        }

        @Source("css/QuotaTable.css")
        Css css();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();
    static {
        CSS.ensureInjected();
    }

    /**
     * Resource types that can get a column. setQuota walks this list to show or hide their
     * headers; DIRECTORY_COUNT and VOLUME_COUNT are absent, so they never get a column.
     */
    private static final List<QuotaResource.Type> SUPPORTED_RESOURCE_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            QuotaResource.Type.FILE_COUNT,
            QuotaResource.Type.LOGICAL_DISK_SPACE,
            QuotaResource.Type.HDD_LOGICAL_DISK_SPACE,
            QuotaResource.Type.SSD_LOGICAL_DISK_SPACE,
            QuotaResource.Type.PHYSICAL_DISK_SPACE,
            QuotaResource.Type.HDD_PHYSICAL_DISK_SPACE,
            QuotaResource.Type.SSD_PHYSICAL_DISK_SPACE));

    /**
     * Width of every bar column; it sets both the StatusBarWidget width and the cell width passed
     * to addWidget, so the two stay equal.
     */
    private static final int BAR_WIDTH_PX = 190;

    /**
     * Filled by generateHeaders with one entry for the tenant column and one per supported type,
     * keyed by header title.
     */
    private Map<String, TableHeaderCellWidget> headerCellMap;
    private TenantResolver tenantResolver;

    /**
     * The tenant resolver is kept to turn tenant ids into display names in createRow.
     */
    public QuotaTable(TenantResolver tenantResolver) {
        super(MyPeldavikPageState.DEFAULT_SORT_QUOTA);
        this.tenantResolver = tenantResolver;
    }

    /**
     * Rebuilds the rows in two passes. The first pass collects every resource type limited by any
     * quota, so that all rows can be built with the same set of columns. Example: quota A limits
     * LOGICAL_DISK_SPACE and FILE_COUNT, and quota B limits PHYSICAL_DISK_SPACE; then both rows
     * get three bars, and B's logical bar takes the no-quota path in createQuotaBar.
     */
    public void setQuota(List<Quota> result, SortingCriteria sort) {
        super.reset();
        Set<QuotaResource.Type> existingResourceTypes = Sets.newHashSet();
        // A null or empty result adds no rows and leaves the type set empty, so every
        // resource-type header is hidden and only the tenant header keeps its state.
        if (result != null && !result.isEmpty()) {
            for(Quota quota : result) {
                if (quota == null) {
                    continue;
                }
                List<QuotaResource> limits = quota.getLimits();
                // Null quotas and null limit lists add no types. Null quotas are also skipped
                // again in the second pass, so they never produce a row.
                if (limits == null) {
                    continue;
                }
                for (QuotaResource res : limits) {
                    if (res != null) {
                        existingResourceTypes.add(res.getType());
                    }
                }
            }
            // The second pass can start only once the type set is complete, because createRow
            // decides from that set which bars to add.
            for(Quota quota : result) {
                if (quota == null) {
                    continue;
                }
                super.addRow(createRow(quota, existingResourceTypes));
            }
        }


        // Sorting and visibility are applied only after all rows have been added, so they act on
        // the full row set.
        super.updateHeaderBySorting(sort);
        super.updateTableElementVisibility();

        // Set the visibility of the header cells to match the data.
        for(QuotaResource.Type type:SUPPORTED_RESOURCE_TYPES) {
            // The lookup uses the same title function that generateHeaders used as its key. The
            // tenant header is not in SUPPORTED_RESOURCE_TYPES, so it is never hidden here.
            TableHeaderCellWidget widgets = headerCellMap.get(convertResourceTypeToTitle(type));
            if (widgets != null) {
                widgets.setVisible(existingResourceTypes.contains(type));
            }
        }
    }

    @Override
    protected List<TableHeaderCellWidget> generateHeaders() {
        headerCellMap  = Maps.newHashMap();
        List<TableHeaderCellWidget> result = Lists.newArrayList();
        TableHeaderCellWidget tenantHeader = super.createHeaderCell(
                MESSAGES.tenantHeader(), MyPeldavikPageState.SORTBY_TENANT);
        tenantHeader.addHeaderLabelStyle(CSS.tenantEntry());
        result.add(tenantHeader);
        // The tenant header is keyed by its own message rather than through
        // convertResourceTypeToTitle.
        headerCellMap.put(MESSAGES.tenantHeader(), tenantHeader);

        TableHeaderCellWidget logicalHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.LOGICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_LOGICAL);
        logicalHeader.addHeaderLabelStyle(CSS.logicalEntry());
        result.add(logicalHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.LOGICAL_DISK_SPACE),
                logicalHeader);

        TableHeaderCellWidget logicalSsdHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.SSD_LOGICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_LOGICAL_SSD);
        logicalSsdHeader.addHeaderLabelStyle(CSS.logicalEntry());
        result.add(logicalSsdHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.SSD_LOGICAL_DISK_SPACE),
                logicalSsdHeader);

        TableHeaderCellWidget logicalHddHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.HDD_LOGICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_LOGICAL_HDD);
        logicalHddHeader.addHeaderLabelStyle(CSS.logicalEntry());
        result.add(logicalHddHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.HDD_LOGICAL_DISK_SPACE),
                logicalHddHeader);

        TableHeaderCellWidget physicalHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.PHYSICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_PHYSICAL);
        physicalHeader.addHeaderLabelStyle(CSS.physicalEntry());
        result.add(physicalHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.PHYSICAL_DISK_SPACE),
                physicalHeader);

        TableHeaderCellWidget physicalSsdHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.SSD_PHYSICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_PHYSICAL_SSD);
        physicalSsdHeader.addHeaderLabelStyle(CSS.physicalEntry());
        result.add(physicalSsdHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.SSD_PHYSICAL_DISK_SPACE),
                physicalSsdHeader);

        TableHeaderCellWidget physicalHddHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.HDD_PHYSICAL_DISK_SPACE),
                MyPeldavikPageState.SORTBY_PHYSICAL_HDD);
        physicalHddHeader.addHeaderLabelStyle(CSS.physicalEntry());
        result.add(physicalHddHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.HDD_PHYSICAL_DISK_SPACE),
                physicalHddHeader);


        TableHeaderCellWidget filecountHeader = super.createHeaderCell(
                convertResourceTypeToTitle(QuotaResource.Type.FILE_COUNT),
                MyPeldavikPageState.SORTBY_FILECOUNT);
        filecountHeader.addHeaderLabelStyle(CSS.filecountEntry());
        result.add(filecountHeader);
        headerCellMap.put(
                convertResourceTypeToTitle(QuotaResource.Type.FILE_COUNT),
                filecountHeader);

        return result;
    }

    /**
     * Builds one row: the tenant label, then one bar per type in resourceTypes, in header order. A
     * type missing from the set adds no widget, which matches the header that setQuota hides.
     */
    private Widget createRow(Quota quota, Set<QuotaResource.Type> resourceTypes) {
        EntryRow.Builder row = new EntryRow.Builder();
        String tenantName = tenantResolver.getTenantName(quota.getEntity().getTenantId());
        // Falls back to the raw tenant id when the resolver returns null or an empty name.
        row.addTableLabel(new Label(Strings.isNullOrEmpty(tenantName) ? quota.getEntity().getTenantId() : tenantName),
                194,
                8, 8);
        if (resourceTypes.contains(QuotaResource.Type.LOGICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.LOGICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        if (resourceTypes.contains(QuotaResource.Type.SSD_LOGICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.SSD_LOGICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        if (resourceTypes.contains(QuotaResource.Type.HDD_LOGICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.HDD_LOGICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        if (resourceTypes.contains(QuotaResource.Type.PHYSICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.PHYSICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        if (resourceTypes.contains(QuotaResource.Type.SSD_PHYSICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.SSD_PHYSICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        if (resourceTypes.contains(QuotaResource.Type.HDD_PHYSICAL_DISK_SPACE)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.HDD_PHYSICAL_DISK_SPACE,
                    NumberUnitFormatter.getDecimalBytesFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        // File count is shown with the plain number format; every disk-space column uses the
        // decimal bytes format.
        if (resourceTypes.contains(QuotaResource.Type.FILE_COUNT)) {
            row.addWidget(createQuotaBar(quota, QuotaResource.Type.FILE_COUNT,
                    NumberUnitFormatter.getNumberFormat()),
                    BAR_WIDTH_PX,
                    8,
                    8);
        }
        return row.build();
    }

    /**
     * Creates a bar for one resource type. When the quota has a limit for that type, the bar is
     * colored by comparing current usage with the limit and gets the "{0} of {1}" caption.
     * Otherwise the bar gets the null-usage coloring and no caption.
     */
    private static StatusBarWidget createQuotaBar(Quota quota,
            QuotaResource.Type type, NumberUnitFormatter numForm) {
        StatusBarWidget bar = new StatusBarWidget(BAR_WIDTH_PX,
                16.0);
        QuotaResource quotaRes = quota.getQuota(type);
        if (quotaRes != null) {
            long currentValue = quota.getCurrentUsageValue(type);
            QuotaUtils.checkUsageAndApplyColor(bar, currentValue,
                    Long.valueOf(quotaRes.getValue()));
            bar.setValueText(MESSAGES.quotaUsage(
                    numForm.format(currentValue),
                    numForm.format(quotaRes.getValue())));
        } else {
            // Reached when getQuota returns null for this type, e.g. when another quota in the
            // table added this column.
            QuotaUtils.checkUsageAndApplyColor(bar, null);
        }
        return bar;
    }

    @Override
    protected Widget createTotalRow() {
        return null;
    }

    @Override
    protected void defineEmptyTableLabel(HTML emptyLabel) {
        // Text shown when setQuota added no rows.
        emptyLabel.setText(MESSAGES.noQuotas());
    }

    /**
     * Maps a resource type to its localized header title. The result serves both as the visible
     * label and as the headerCellMap key. DIRECTORY_COUNT and VOLUME_COUNT map to an empty string.
     * Any other type without a case here throws IllegalStateException, so a new column type needs
     * a case in this switch.
     */
    private static String convertResourceTypeToTitle(QuotaResource.Type type) {
        switch (type) {
            case FILE_COUNT:
                return MESSAGES.filecountHeaderLabel();
            case LOGICAL_DISK_SPACE:
                return MESSAGES.logicalHeaderLabel();
            case HDD_LOGICAL_DISK_SPACE:
                return MESSAGES.logicalHddHeaderLabel();
            case SSD_LOGICAL_DISK_SPACE:
                return MESSAGES.logicalSsdHeaderLabel();
            case PHYSICAL_DISK_SPACE:
                return MESSAGES.physicalHeaderLabel();
            case HDD_PHYSICAL_DISK_SPACE:
                return MESSAGES.physicalHddHeaderLabel();
            case SSD_PHYSICAL_DISK_SPACE:
                return MESSAGES.physicalSsdHeaderLabel();
            case DIRECTORY_COUNT:
            case VOLUME_COUNT:
                return "";
            default:
                throw new IllegalStateException("Unknown resource type: " + type);
        }

    }
}

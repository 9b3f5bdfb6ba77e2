/*
 * Builds a tenant details panel from two stacked parts: a row of four chart tables (user top
 * consumers, group top consumers, device usage and quota usage) and a table of cells for policy
 * rules, labels, counters, failure-domain data and file errors. The constructor creates every
 * widget and keeps the ones that change later in fields, so each setter depends on fields that are
 * only non-null once construction has finished. setTenantConsumption and setTenantAccounting feed
 * the charts and the counter texts, while setTenantLabelNames and setTenantDetails fill the label
 * text and the quota summary. A click on the effective-rules label or the download link hands
 * control onward, either to registered observers or to browser navigation.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiConstants;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.ui.policies.EffectivePolicyQuery;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.CompositeSpan;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsTable;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.TabPanel;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.MetricContants;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Shows details of a tenant.
 */
public class TenantDetails extends Composite {
    /**
     * Fired when the effective-rules label is clicked. Observers added through
     * addGoToTargetObserver receive a policy-rule effective-filter target that carries this
     * tenant's id.
     */
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

    private UserPrivileges userPrivileges;

    /**
     * Pixel widths of the details cells. Column 1 holds the counters, failure-domain and errors
     * cells, and column 2 holds the labels cell.
     */
    private static final int WIDTH_OF_COLUMN1 = 504;
    private static final int WIDTH_OF_COLUMN2 = 504;

    /**
     * Fixed at construction. It is used for the quota lookup, the failure-domain data, the
     * error-list download URL and the policy filter text.
     */
    private String tenantId;
    private QuotaRepository quotaRepository;

    /**
     * Top-consumer charts, one for each pair of consumer type (user or group) and resource
     * (logical space, physical space or file count). setTenantConsumption routes each consumer to
     * the chart that matches its pair.
     */
    private ConsumerAccountingChart topLogicalUsageUsers;
    private ConsumerAccountingChart topPhysicalUsageUsers;
    private ConsumerAccountingChart topFileCountUsers;
    private ConsumerAccountingChart topLogicalUsageGroups;
    private ConsumerAccountingChart topPhysicalUsageGroups;
    private ConsumerAccountingChart topFileCountGroups;
    /**
     * Tenant-wide device usage charts, filled by setTenantAccounting from the tenant's own
     * accounting resources rather than from top consumers.
     */
    private ConsumerAccountingChart deviceAllocatedUsage;
    private ConsumerAccountingChart devicePhysicalUsage;
    private QuotaUsageSummaryWidget quotaUsageSummaryWidget;

    /**
     * Widgets rewritten by the setters: labels by setTenantLabelNames, counterText, usageText and
     * fileErrorPanel by setTenantAccounting, and failureDomainAccountingInfo by
     * setTenantConsumption.
     */
    private Label labels;
    private FailureDomainAccountingInfo failureDomainAccountingInfo;
    private FlowPanel fileErrorPanel;
    private Label counterText;
    private Label usageText;

    /**
     * The fields are assigned before any widget is built because createDetailsColumn1 reads
     * userPrivileges while it builds. initWidget comes last, once the flow panel holds both parts.
     */
    public TenantDetails(UserPrivileges userPrivileges, QuotaRepository quotaRepository, String tenantId) {
        this.userPrivileges = userPrivileges;
        this.quotaRepository = quotaRepository;
        this.tenantId = tenantId;

        FlowPanel flowPanel = new FlowPanel();

        flowPanel.setWidth("100%");

        // The charts row is added first, so it appears above the details table in the flow panel.
        Widget accountingChartsRow = createDetailsAccountingChartsRow();
        flowPanel.add(accountingChartsRow);

        Widget detailsColumn1 = createDetailsColumn1();
        flowPanel.add(detailsColumn1);

        initWidget(flowPanel);
    }

    /**
     * Returns the registration the caller can use to remove the observer again.
     */
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public void setTenantDetails(TenantDescriptor tenantDescriptor) {
        // The quota is looked up by the tenantId given to the constructor, and the summary widget
        // is refreshed with it.
        Quota tenantQuota = quotaRepository.getQuotaForTenant(tenantId);
        quotaUsageSummaryWidget.setQuota(tenantQuota);
    }

    public void setTenantMetrics(SystemMetric systemMetric, MetricContants.TenantMetric metricName) {
        // Only METADATA_OPERATIONS is accepted, and it changes nothing on screen. Any other metric
        // name raises IllegalStateException.
        switch (metricName) {
            case METADATA_OPERATIONS:
                //do nothing
                break;
            default:
                throw new IllegalStateException("Unknown metric name: " + metricName);
        }
    }

    public void setTenantConsumption(Collection<AccountingResource> accountingResources, List<TopConsumer> topConsumers) {
        // Cleared first, so failure-domain data from an earlier call does not linger when the new
        // consumer list has none or is empty.
        failureDomainAccountingInfo.clear();

        // With no top consumers, every top chart is reset with a null consumer and a total of 0,
        // and the accounting resources are not read at all.
        if (topConsumers == null || topConsumers.isEmpty()) {
            topLogicalUsageUsers.setTopConsumer(null, 0L);
            topPhysicalUsageUsers.setTopConsumer(null, 0L);
            topFileCountUsers.setTopConsumer(null, 0L);
            topLogicalUsageGroups.setTopConsumer(null, 0L);
            topPhysicalUsageGroups.setTopConsumer(null, 0L);
            topFileCountGroups.setTopConsumer(null, 0L);
        } else {
            // Maps each resource type to the tenant-wide total that is passed to a chart along
            // with its top consumer. If a type appears twice, the value of the last resource wins.
            // If a type is absent, get returns null for it.
            Map<AccountingResource.Type, Long> summaryValuesMap = Maps.newHashMap();
            if (accountingResources != null) {
                for (AccountingResource accountingResource : accountingResources) {
                    summaryValuesMap.put(accountingResource.getType(), accountingResource.getValue());
                }
            }

            // Each consumer is checked against all seven type pairs. For example, a USER consumer
            // of FILE_COUNT goes to topFileCountUsers with the FILE_COUNT total. A chart whose
            // pair has no consumer in the list keeps what it showed before this call, and a second
            // consumer of the same pair is passed to the same chart again.
            for (TopConsumer topConsumer : topConsumers) {
                Entity.Type consumerType = topConsumer.getConsumerType();
                AccountingResource.Type resourceType = topConsumer.getResourceType();
                if (consumerType == Entity.Type.USER && resourceType == AccountingResource.Type.LOGICAL_DISK_SPACE) {
                    topLogicalUsageUsers.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.LOGICAL_DISK_SPACE));
                }
                if (consumerType == Entity.Type.USER && resourceType == AccountingResource.Type.PHYSICAL_DISK_SPACE) {
                    topPhysicalUsageUsers.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.PHYSICAL_DISK_SPACE));
                }
                if (consumerType == Entity.Type.USER && resourceType == AccountingResource.Type.FILE_COUNT) {
                    topFileCountUsers.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.FILE_COUNT));
                }
                if (consumerType == Entity.Type.GROUP && resourceType == AccountingResource.Type.LOGICAL_DISK_SPACE) {
                    topLogicalUsageGroups.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.LOGICAL_DISK_SPACE));
                }
                if (consumerType == Entity.Type.GROUP && resourceType == AccountingResource.Type.PHYSICAL_DISK_SPACE) {
                    topPhysicalUsageGroups.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.PHYSICAL_DISK_SPACE));
                }
                if (consumerType == Entity.Type.GROUP && resourceType == AccountingResource.Type.FILE_COUNT) {
                    topFileCountGroups.setTopConsumer(topConsumer, summaryValuesMap.get(AccountingResource.Type.FILE_COUNT));
                }
                // Failure-domain consumers are taken only for FILE_COUNT. They are passed with a
                // null second argument and the tenant id.
                if (consumerType == Entity.Type.FAILURE_DOMAIN && resourceType == AccountingResource.Type.FILE_COUNT) {
                    failureDomainAccountingInfo.setData(topConsumer, null, tenantId);
                }

            }
        }
    }

    public void setTenantAccounting(List<AccountingResource> accountingResources) {
        // The counts start at 0, so the counter and usage texts are still written, showing zeros,
        // when no accounting arrives.
        long filesCount = 0;
        long directoryCount = 0;
        long fileWithErrorCount = 0;
        long totalDeviceAllocated = 0;
        long totalDevicePhysical = 0;

        if (accountingResources == null || accountingResources.isEmpty()) {
            deviceAllocatedUsage.setTopConsumer(null, 0L);
            devicePhysicalUsage.setTopConsumer(null, 0L);
        } else {
            // ResourceConsumption turns the flat resource list into tenant values. Its allocated
            // and physical consumers feed the two device charts together with their totals, and
            // its counts feed the texts below.
            ResourceConsumption resourceConsumption = ResourceConsumption.convertToResourceConsumption(Entity.Type.TENANT, accountingResources);
            deviceAllocatedUsage.setTopConsumer(resourceConsumption.getAllocated(), resourceConsumption.getTotalAllocated());
            devicePhysicalUsage.setTopConsumer(resourceConsumption.getPhysical(), resourceConsumption.getTotalPhysical());

            filesCount = resourceConsumption.getFileCount();
            directoryCount = resourceConsumption.getDirectoryCount();
            fileWithErrorCount = resourceConsumption.getFileWithErrorCount();
            totalDeviceAllocated = resourceConsumption.getTotalAllocated();
            totalDevicePhysical = resourceConsumption.getTotalPhysical();
        }

        // Counts go through the shared decimal-separator number format and byte totals through the
        // decimal byte format, and both are then placed in the localized messages.
        counterText.setText(VolumeDetails.MESSAGES.counterTextTenant(XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(filesCount),
                XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(directoryCount),
                NumberUnitFormatter.getDecimalBytesFormat().format(totalDeviceAllocated)));
        usageText.setText(VolumeDetails.MESSAGES.spaceUsage(NumberUnitFormatter.getDecimalBytesFormat().format(totalDevicePhysical)) + ".");

        // Cleared before refilling, so repeated calls replace the error line instead of stacking
        // new lines under it.
        fileErrorPanel.clear();
        // A positive error count produces the error message followed by a clickable download word
        // in parentheses. A count of zero shows the no-errors label instead.
        if (fileWithErrorCount > 0) {
            CompositeSpan.Builder b = new CompositeSpan.Builder();
            b.appendTextEntryAsSpan(VolumeDetails.MESSAGES.fileErrorsTenant(XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(fileWithErrorCount)) + " (");
            b.appendClickableTextEntry(Tools.decorateAsClickableHtml("download"), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Stops the browser's default action for the click. It then replaces the
                    // current location with the tenant's error-list download URL, so no new
                    // history entry is added.
                    event.preventDefault();
                    Window.Location.replace(VolumeUtils.generateTenantFilesErrorListDownloadUrl(tenantId));
                }
            });
            b.appendTextEntryAsSpan(")");

            CompositeSpan compositeSpan = b.build();
            compositeSpan.addStyleName(APPStyle.getCss().label12_16_M());
            fileErrorPanel.add(compositeSpan);
        } else {
            Label label = new Label(VolumeDetails.MESSAGES.noFileErrors());
            label.addStyleName(APPStyle.getCss().label12_16_M());
            fileErrorPanel.add(label);
        }
    }

    /**
     * Null names are skipped by the joiner, so [a, null, b] shows "a, b". A null or empty
     * collection shows a dash, while a collection holding only nulls joins to an empty string.
     */
    public void setTenantLabelNames(@Nullable Collection<String> labelNames) {
        if (labelNames != null && !labelNames.isEmpty()) {
            labels.setText(Joiner.on(", ").skipNulls().join(labelNames));
        } else {
            labels.setText("—");
        }
    }

    /**
     * Each block creates the titled chart table for one VolumeChartType and registers it with the
     * container, which places it by that type's position. It also creates the chart widgets that
     * the setters later fill.
     */
    private Widget createDetailsAccountingChartsRow() {
        VolumeCharts.VolumeChartsContainer chartsPanel = new VolumeCharts.VolumeChartsContainer();
        chartsPanel.addStyleName(APPStyle.getCss().detailsChartContainer());
        {
            DetailsTable chartTable = VolumeCharts.createChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_USER);
            chartsPanel.putChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_USER, chartTable);

            TabPanel accountingTabPanelUser = new TabPanel();
            accountingTabPanelUser.getTabBar().setCellPaddingRightPx(16D);
            chartTable.setWidget(accountingTabPanelUser);
            // The logical, physical and file-count charts are added as tabs in that order. The
            // first two measure bytes and the file-count chart measures counts.
            topLogicalUsageUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            accountingTabPanelUser.add(topLogicalUsageUsers, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.logical()));
            topPhysicalUsageUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            accountingTabPanelUser.add(topPhysicalUsageUsers, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
            topFileCountUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.COUNTS);
            accountingTabPanelUser.add(topFileCountUsers, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.files()));
            // Index 0 makes the logical chart, the first tab added, the one shown.
            accountingTabPanelUser.selectTab(0);
        }
        {
            DetailsTable chartTable = VolumeCharts.createChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_GROUP);
            chartsPanel.putChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_GROUP, chartTable);

            TabPanel accountingTabPanelGroup = new TabPanel();
            accountingTabPanelGroup.getTabBar().setCellPaddingRightPx(16D);
            chartTable.setWidget(accountingTabPanelGroup);
            topLogicalUsageGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            accountingTabPanelGroup.add(topLogicalUsageGroups, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.logical()));
            topPhysicalUsageGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            accountingTabPanelGroup.add(topPhysicalUsageGroups, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
            topFileCountGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.COUNTS);
            accountingTabPanelGroup.add(topFileCountGroups, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.files()));
            accountingTabPanelGroup.selectTab(0);
        }
        {
            DetailsTable chartTable = VolumeCharts.createChartTable(VolumeCharts.VolumeChartType.DEVICE_USAGE);
            chartsPanel.putChartTable(VolumeCharts.VolumeChartType.DEVICE_USAGE, chartTable);

            TabPanel tabPanelDeviceUsage = new TabPanel();
            tabPanelDeviceUsage.getTabBar().setCellPaddingRightPx(16D);
            chartTable.setWidget(tabPanelDeviceUsage);
            deviceAllocatedUsage = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            devicePhysicalUsage = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
            tabPanelDeviceUsage.add(devicePhysicalUsage, Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
            tabPanelDeviceUsage.selectTab(0);
        }
        {
            DetailsTable chartTable = VolumeCharts.createChartTable(VolumeCharts.VolumeChartType.QUOTA_USAGE);
            chartsPanel.putChartTable(VolumeCharts.VolumeChartType.QUOTA_USAGE, chartTable);

            // The quota summary gets a fixed 150 px height with vertical scrolling, so a long list
            // of quota resources scrolls inside its table.
            quotaUsageSummaryWidget = new QuotaUsageSummaryWidget(QuotaUtils.SUPPORTED_QUOTA_RESOURCE_TYPES);
            quotaUsageSummaryWidget.getElement().getStyle().setHeight(150, Style.Unit.PX);
            quotaUsageSummaryWidget.getElement().getStyle().setOverflowY(Style.Overflow.AUTO);
            chartTable.setWidget(quotaUsageSummaryWidget);
        }

        return chartsPanel;
    }

    /**
     * Builds the details table row by row. Each later row index comes from getRowCount, so every
     * new cell lands below the rows already filled.
     */
    private Widget createDetailsColumn1() {
        FlexTableExtended container = new FlexTableExtended(0);
        int row = container.getRowCount();

        // The policy-rules cell appears only when the policy engine is enabled and the user has
        // full or read-only access to policy rules. Otherwise column 0 of the first row stays
        // empty.
        if (userPrivileges.isPolicyEngineEnabled() && userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
                             UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
            Label effectiveRulesLabel = new Label(VolumeDetails.MESSAGES.effectiveRules());
            effectiveRulesLabel.addStyleName(APPStyle.getCss().clickableLabel());
            effectiveRulesLabel.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The target's filter text is the T_ID prefix with its separator followed by
                    // the tenant id.
                    goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                            GoToTargetObserver.TargetType.POLICY_RULE_EFFECTIVE_FILTER,
                            EffectivePolicyQuery.Prefix.T_ID.getValueWithSeparator() + tenantId));
                }
            });

            row = container.getRowCount();
            container.setWidget(row, 0, new DetailsCell(DetailsCell.CellStyle.PLAIN,
                    VolumeDetails.MESSAGES.policyRules(), effectiveRulesLabel, 200));
        }

        // The labels cell goes into column 1 of the same row as the policy-rules cell, whether or
        // not that cell was added.
        labels = new Label();
        container.setWidget(row, 1, new DetailsCell(DetailsCell.CellStyle.PLAIN,
                VolumeDetails.MESSAGES.labels(), labels, WIDTH_OF_COLUMN2));

        FlowPanel filesCounterAndError = new FlowPanel();
        // The counters block uses the column 1 width and takes its margins from the shared
        // stylesheet values.
        filesCounterAndError.getElement().getStyle().setWidth(WIDTH_OF_COLUMN1, Style.Unit.PX);
        filesCounterAndError.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        filesCounterAndError.getElement().getStyle().setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        {
            counterText = new Label();
            counterText.addStyleName(APPStyle.getCss().label12_16_M());

            usageText = new Label();
            usageText.addStyleName(APPStyle.getCss().label12_16_M());

            filesCounterAndError.add(counterText);
            filesCounterAndError.add(usageText);
            // getRowCount here points past the labels row, so the counters get a row of their own.
            container.setWidget(container.getRowCount(), 0, filesCounterAndError);
        }

        {
            // The failure-domain info takes the next free row, and setTenantConsumption refills
            // it.
            row = container.getRowCount();
            failureDomainAccountingInfo = new FailureDomainAccountingInfo(WIDTH_OF_COLUMN1);
            container.setWidget(row, 0, failureDomainAccountingInfo);
        }

        {
            // The errors cell takes the last row. Its fileErrorPanel stays empty until
            // setTenantAccounting fills it.
            row = container.getRowCount();
            fileErrorPanel = new FlowPanel();
            container.setWidget(row, 0, new DetailsCell(DetailsCell.CellStyle.PLAIN, VolumeDetails.MESSAGES.errors(), fileErrorPanel, WIDTH_OF_COLUMN1));
        }

        return container;
    }

}

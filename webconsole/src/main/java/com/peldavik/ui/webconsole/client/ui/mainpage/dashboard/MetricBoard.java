/*
 * Lays out the dashboard's metric widgets in a grid of four rows and two columns and forwards each
 * setter's data to the matching child: usage charts, utilization charts, line graphs and the
 * top-activity panels. Top-activity entries go to TopOneMonitor instances kept in one map keyed by
 * metric type and shared by both panels. A monitor is created the first time its type appears and
 * is updated after that. Navigation targets from the monitors are republished through the board's
 * own observable.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotSetup;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.Tools;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Dashboard metrics: data and metadata device usage, IO and metadata utilization, system
 * throughput, metadata operations and the top activity per metric.
 */
public class MetricBoard extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Relays targets from every monitor, so observers registered here also hear from monitors
     * created later.
     */
    private final Observable<Target> goToTargetObservable = Observable.createObservable();

    private final VolumeResolver volumeResolver;
    private final ClientRepository clientRepository;
    private final SsdAndHddUsageChart dataUsageChart;
    private final MetadataUsageChart metadataUsageChart;
    private final UtilizationChart spindleChart;
    private final UtilizationChart metadataChart;
    private final LineGraph systemStatisticsGraph;
    private final LineGraph metadataPerformanceGraph;
    /**
     * Filled lazily by setMonitors with one title and one monitor per metric type.
     */
    private final FlowPanel throughputPanel = new FlowPanel();
    private final FlowPanel createsDeletesPanel = new FlowPanel();
    /**
     * Shared by both top-activity panels and never emptied; each metric type stays in whichever
     * panel first received it.
     */
    private final Map<TopConsumerChartEntry.TopMetricType, TopOneMonitor> monitors = Maps.newHashMap();

    public MetricBoard(VolumeResolver volumeResolver, ClientRepository clientRepository) {
        this.volumeResolver = volumeResolver;
        this.clientRepository = clientRepository;
        dataUsageChart = new SsdAndHddUsageChart();
        metadataUsageChart = new MetadataUsageChart();
        spindleChart = new UtilizationChart(UtilizationChart.UtilizationType.SPINDLE);
        metadataChart = new UtilizationChart(UtilizationChart.UtilizationType.METADATA);
        // PERCENT makes the LineGraph keep the y axis at 0 to 100 unless a value goes above it.
        systemStatisticsGraph = new LineGraph(new PlotSetup.Builder(PlotSetup.ValueUnit.PERCENT, 1)
                .title(MESSAGES.systemStatistics()).hideUnitOfX(true));
        metadataPerformanceGraph = new LineGraph(new PlotSetup.Builder(PlotSetup.ValueUnit.PERCENT, 1)
                .title(MESSAGES.metadataPerformance()).hideUnitOfX(true));

        // Rows, top to bottom: data and metadata usage, spindle and metadata utilization, the two
        // line graphs, then the two top-activity boxes.
        FlexTableExtended grid = new FlexTableExtended(0);
        grid.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        addCell(grid, 0, 0, dataUsageChart);
        addCell(grid, 0, 1, metadataUsageChart);
        addCell(grid, 1, 0, spindleChart);
        addCell(grid, 1, 1, metadataChart);
        addCell(grid, 2, 0, createBox(MESSAGES.systemStatistics(), systemStatisticsGraph));
        addCell(grid, 2, 1, createBox(MESSAGES.metadataPerformance(), metadataPerformanceGraph));
        addCell(grid, 3, 0, createBox(MESSAGES.topThroughput(), throughputPanel));
        addCell(grid, 3, 1, createBox(MESSAGES.topMetadata(), createsDeletesPanel));
        initWidget(grid);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public void setDataDeviceUsageData(@Nullable DeviceUsageData hddData, @Nullable DeviceUsageData ssdData) {
        dataUsageChart.setData(hddData, ssdData);
    }

    public void setMetadataDeviceUsageData(@Nullable DeviceUsageData usageData) {
        metadataUsageChart.setData(usageData);
    }

    public void setSpindleUtilization(PlotDataSet plotDataSet) {
        spindleChart.setData(plotDataSet);
    }

    public void setSystemStatistics(PlotDataSet plotDataSet) {
        systemStatisticsGraph.setChartData(plotDataSet);
    }

    public void setMetadataDatabaseMetricData(PlotDataSet plotDataSet) {
        metadataChart.setData(plotDataSet);
    }

    public void setMetadataPerformanceMetricData(PlotDataSet plotDataSet) {
        metadataPerformanceGraph.setChartData(plotDataSet);
    }

    public void setTopConsumersThroughputAndIops(List<TopConsumerChartEntry> entries) {
        setMonitors(throughputPanel, entries);
    }

    public void setTopConsumersCreatesDeletesStat(List<TopConsumerChartEntry> entries) {
        setMonitors(createsDeletesPanel, entries);
    }

    /**
     * One monitor per metric type, created on first use and kept, so that each keeps its maxima.
     */
    private void setMonitors(FlowPanel panel, List<TopConsumerChartEntry> entries) {
        // An empty list changes nothing, and monitors for types missing from this list keep
        // showing their last entry.
        for (TopConsumerChartEntry entry : entries) {
            TopOneMonitor monitor = monitors.get(entry.getMetricType());
            if (monitor == null) {
                // A new monitor is wired to the relay before it can send anything, and its title
                // and body are added to this panel in the order types first appear.
                monitor = new TopOneMonitor(volumeResolver, clientRepository);
                monitor.addGoToTargetObserver(new Observer<Target>() {
                    @Override
                    public void update(Target target) {
                        goToTargetObservable.notifyObservers(target);
                    }
                });
                Label title = new Label(Tools.capitalizeFirstLetter(entry.getMetricType().name().toLowerCase()));
                title.addStyleName(APPStyle.getCss().label12_18_M_g());
                panel.add(title);
                panel.add(monitor);
                // Stored so that later lists update this same monitor instead of adding a second
                // title and widget.
                monitors.put(entry.getMetricType(), monitor);
            }
            // Runs for new and existing monitors alike, so a new monitor shows its first entry at
            // once.
            monitor.setMonitor(entry);
        }
    }

    private static void addCell(FlexTableExtended grid, int row, int column, Widget widget) {
        grid.setWidget(row, column, widget);
        // Top alignment keeps boxes of unequal height lined up at their upper edges.
        grid.getCellFormatter().setVerticalAlignment(row, column, HasVerticalAlignment.ALIGN_TOP);
    }

    /**
     * Wraps content in the same card style and header as DashboardChartContainer, for widgets that
     * are not such containers.
     */
    private static Widget createBox(String title, Widget content) {
        FlowPanel box = new FlowPanel();
        box.addStyleName(APPStyle.getCss().detailsChartContainer());
        Label header = new Label(title);
        header.addStyleName(APPStyle.getCss().labelTableBoxHeader());
        box.add(header);
        box.add(content);
        return box;
    }

    /**
     * Usage ring and usage table of the metadata devices.
     */
    private static class MetadataUsageChart extends DashboardChartContainer {
        /**
         * Assigned by createChartWidget and createDetailsWidget while the superclass constructor
         * runs. They must stay without initializers, because an initializer would run after
         * super() and overwrite those values.
         */
        private DonutChartForDashboard donut;
        private DeviceUsageTable usageTable;

        MetadataUsageChart() {
            // No resolvers are passed, because this chart's hooks do not use them.
            super(MESSAGES.metadataDeviceUsage(), null, null);
        }

        void setData(@Nullable DeviceUsageData data) {
            // Null data is shown as zero usage of zero capacity.
            long capacity = data != null ? data.getTotalCapacity() : 0;
            long usage = data != null ? data.getTotalUsage() : 0;
            // Zero capacity gives 0 to avoid dividing by zero, and usage above capacity is capped
            // at a full ring. Example: 80 of 100 bytes gives 0.8.
            double fraction = capacity == 0 ? 0 : Math.min(1.0, (double) usage / capacity);
            donut.redrawChart(fraction);
            usageTable.setUsageTable(usage, capacity, data != null ? data.getTotalUsageChangeRate() : 0,
                    MESSAGES.metadata());
        }

        @Override
        protected Widget createChartWidget(@Nullable VolumeResolver volumeResolver,
                @Nullable ClientRepository clientRepository) {
            donut = new DonutChartForDashboard() {
                @Override
                protected String defineFillerColorByFraction(double fraction) {
                    // Above 0.9 is red, above 0.75 is yellow, and anything else is green. Each
                    // boundary falls in the lower band, so exactly 0.9 is yellow and exactly 0.75
                    // is green, and 0.8 gives yellow.
                    if (fraction > 0.9) {
                        return APPStyle.getCss().red();
                    } else if (fraction > 0.75) {
                        return APPStyle.getCss().yellow();
                    }
                    return APPStyle.getCss().green();
                }
            };
            return donut;
        }

        @Override
        protected Widget createDetailsWidget() {
            usageTable = new DeviceUsageTable();
            return usageTable;
        }
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Metadata Device Usage")
        String metadataDeviceUsage();

        @DefaultMessage("Metadata")
        String metadata();

        @DefaultMessage("System Throughput")
        String systemStatistics();

        @DefaultMessage("Metadata Operations")
        String metadataPerformance();

        @DefaultMessage("Top Throughput and IOPS")
        String topThroughput();

        @DefaultMessage("Top Metadata Activity")
        String topMetadata();
    }
}

/*
 * Fills the dashboard by sending several independent RPC requests and pushing each answer into its
 * own part of the view as it arrives. onNewApplicationState stores the place and, with access,
 * shows the progress bar and calls refresh. start schedules a repeating timer that calls refresh
 * again unless the view has asked to hold it, and onStop cancels the timer. refresh sends the
 * health, system stats, key store and alert requests and sets the policy engine notice from the
 * local privileges. It then asks for the plotted metrics and the top activity. Alert silencing and
 * key store actions refresh the whole dashboard on success.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.ui.mainpage.MainPageView;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.DeviceUsageData;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.TopConsumerChartEntry;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.TopConsumerChartEntry.TopMetricType;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.UtilizationChart;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.DataPoint;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotData;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.CommunicationErrorException;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.monitoring.SystemStats;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.MetricContants.DashboardMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Fills the dashboard: health, devices needing intervention, key store, policy engine notice,
 * alerts, device usage, utilization and performance plots and the top activity; refreshes them
 * periodically while shown, unless a menu of the page is open.
 */
@Singleton
public class MainPagePresenter extends XssuiActivity {

    /**
     * 30000 ms is 30 s; GWT's scheduleRepeating waits one period before the first run, so the
     * first load comes from onNewApplicationState.
     */
    private static final int REFRESH_PERIOD_MS = 30000;

    /**
     * Metrics drawn together in the system statistics plot; each series is keyed in the
     * PlotDataSet by its enum name.
     */
    private static final DashboardMetric[] SYSTEM_STATISTICS = {DashboardMetric.SYSTEM_THROUGHPUT,
            DashboardMetric.DISK_THROUGHPUT_READ, DashboardMetric.DISK_THROUGHPUT_WRITE};
    /**
     * The same for the metadata performance plot.
     */
    private static final DashboardMetric[] METADATA_PERFORMANCE = {DashboardMetric.METADATA_OPERATIONS,
            DashboardMetric.DB_TRANSACTION_COMMIT, DashboardMetric.DB_TRANSACTION_RETRIES};

    private final MainPageView view;
    private final IsWidget widget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final Timer refreshTimer;
    /**
     * Null until the first place arrives; refresh returns early while it is null, so a timer tick
     * before then sends nothing.
     */
    private MainPageState currentState;
    /**
     * Set by the view's hold observer. Only the timer consults it, so refreshes after actions or
     * place changes still run while held.
     */
    private boolean holdRefresh;

    @Inject
    public MainPagePresenter(MainPageView view, @MainPageView.MainPageWidget IsWidget widget,
            final XssuiServiceAsync rpcService, UserPrivileges userPrivileges,
            final RpcErrorHandler rpcErrorHandler, GoToTargetObserver goToTargetObserver) {
        this.view = view;
        this.widget = widget;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;

        // While held the timer only skips its ticks; it keeps running and refreshes again once the
        // view releases the hold.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                if (!holdRefresh) {
                    refresh();
                }
            }
        };

        view.addGoToTargetObserver(goToTargetObserver);
        view.addHoldRefreshListObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean hold) {
                holdRefresh = hold;
            }
        });
        view.addSilenceAlertObserver(new Observer<List<SilenceAlertRequest>>() {
            @Override
            public void update(List<SilenceAlertRequest> requests) {
                // Alert silencing and key store actions both use refreshOnSuccess, so the whole
                // dashboard is reloaded, not just the part that changed.
                rpcService.silenceAlerts(requests, refreshOnSuccess());
            }
        });
        view.addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {
            @Override
            public void update(KeyStoreActionRequest request) {
                rpcService.requestKeyStoreAction(request, refreshOnSuccess());
            }
        });
        view.addEnablePolicyEngineObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                rpcService.enablePolicyEngine(new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // the privileges carry the policy engine state: log in again
                        Tools.reload(true);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }
                });
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(widget);
        view.resetScroll();
        refreshTimer.scheduleRepeating(REFRESH_PERIOD_MS);
    }

    @Override
    public void onStop() {
        refreshTimer.cancel();
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (MainPageState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearContents();
            return;
        }
        // The progress bar is shown only here, not on timer refreshes; the health status callback
        // hides it again on success and on failure.
        view.showLoadingProgressBar(true);
        refresh();
    }

    private void refresh() {
        // Access is checked again because the timer and the action callbacks call refresh without
        // going through onNewApplicationState.
        if (currentState == null || !currentState.isAccessGranted(userPrivileges)) {
            return;
        }
        rpcService.getHealthManagerStatus(new AsyncCallback<HealthManagerStatus>() {
            @Override
            public void onSuccess(HealthManagerStatus status) {
                view.showLoadingProgressBar(false);
                // A successful answer clears both error flags.
                view.setHealthStatus(status, false, false);
            }

            @Override
            public void onFailure(Throwable caught) {
                view.showLoadingProgressBar(false);
                // A CommunicationErrorException sets the second flag and any other failure sets
                // the third, so the view can tell an unreachable registry from other errors; the
                // status is null in both cases.
                boolean registryUnreachable = caught instanceof CommunicationErrorException;
                view.setHealthStatus(null, registryUnreachable, !registryUnreachable);
            }
        });
        rpcService.getSystemStats(new AsyncCallback<SystemStats>() {
            @Override
            public void onSuccess(SystemStats stats) {
                view.setActionableDevices(stats.getUnavailableDeviceCount());
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
        rpcService.getEncryptStatus(new AsyncCallback<KeyStoreStatus>() {
            @Override
            public void onSuccess(KeyStoreStatus status) {
                // A null status leaves the key store state shown earlier in place.
                if (status != null) {
                    view.setEncryptionStatus(status);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
        // Needs no request: the policy engine state is read from the user's privileges.
        view.setPolicyEngineMigrationInfo(userPrivileges.isPolicyEngineEnabled());
        rpcService.getFiringRules(new AsyncCallback<List<FiringRule>>() {
            @Override
            public void onSuccess(List<FiringRule> firingRules) {
                view.setAlerts(firingRules);
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
        // These requests are sent after the others, but all answers arrive independently, so the
        // order in which the view parts update is not fixed.
        requestMetrics();
        requestTopActivity();
    }

    private void requestMetrics() {
        List<SystemMetricRequest> requests = Lists.newArrayList();
        for (DashboardMetric metric : DashboardMetric.values()) {
            // Metrics whose enum names start with "TOP_" are skipped here, since
            // requestTopActivity fetches them through getTopInfos.
            if (!metric.name().startsWith("TOP_")) {
                requests.add(new SystemMetricRequest.Builder().metricName(metric.getValue()).build());
            }
        }
        rpcService.requestSystemMetrics(requests, new AsyncCallback<List<SystemMetricResponse>>() {
            @Override
            public void onSuccess(List<SystemMetricResponse> responses) {
                Map<DashboardMetric, SystemMetric> metrics = Maps.newHashMap();
                for (SystemMetricResponse response : responses) {
                    DashboardMetric metric = DashboardMetric.fromString(response.getMetricName());
                    // Responses whose name maps to no DashboardMetric, or that carry no metrics,
                    // are dropped; of several metrics in one response only the first is kept.
                    if (metric != null && response.getMetrics() != null && !response.getMetrics().isEmpty()) {
                        metrics.put(metric, response.getMetrics().get(0));
                    }
                }
                // Runs even when the map is empty; each usage figure is then null and each plot
                // set has no series.
                setMetrics(metrics);
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }

    private void setMetrics(Map<DashboardMetric, SystemMetric> metrics) {
        // HDD and SSD usage go to the view together; either may be null when its capacity metric
        // is missing.
        view.setDataDeviceUsageData(
                toUsageData(metrics, DashboardMetric.DATA_DEVICE_HDD_CAPACITY, DashboardMetric.DATA_DEVICE_HDD_USAGE,
                        DashboardMetric.DATA_DEVICE_HDD_USAGE_CHANGE_RATE),
                toUsageData(metrics, DashboardMetric.DATA_DEVICE_SSD_CAPACITY, DashboardMetric.DATA_DEVICE_SSD_USAGE,
                        DashboardMetric.DATA_DEVICE_SSD_USAGE_CHANGE_RATE));
        view.setMetadataDeviceUsageData(
                toUsageData(metrics, DashboardMetric.METADATA_DEVICE_CAPACITY, DashboardMetric.METADATA_DEVICE_USAGE,
                        DashboardMetric.METADATA_DEVICE_USAGE_CHANGE_RATE));

        PlotDataSet spindle = new PlotDataSet();
        // The spindle chart and the metadata database chart each get one series, keyed by the
        // UtilizationType name.
        putPlotData(spindle, UtilizationChart.UtilizationType.SPINDLE.name(), metrics.get(DashboardMetric.BUSY_TIME));
        view.setSpindleMetricData(spindle);

        PlotDataSet metadataDatabase = new PlotDataSet();
        putPlotData(metadataDatabase, UtilizationChart.UtilizationType.METADATA.name(),
                metrics.get(DashboardMetric.DB_LOOKUPS));
        view.setMetadataDatabaseMetricData(metadataDatabase);

        view.setSystemStatisticsMetricData(toPlotDataSet(metrics, SYSTEM_STATISTICS));
        view.setMetadataPerformanceMetricData(toPlotDataSet(metrics, METADATA_PERFORMANCE));
    }

    private void requestTopActivity() {
        // A LinkedHashMap keeps insertion order, so the first chart list holds throughput then
        // IOPS, and the second holds creates, deletes, stats and readdirs in that order.
        final Map<String, TopMetricType> types = Maps.newLinkedHashMap();
        types.put(DashboardMetric.TOP_THROUGHPUTS.getValue(), TopMetricType.THROUGHPUT);
        types.put(DashboardMetric.TOP_IOPS.getValue(), TopMetricType.IOPS);
        types.put(DashboardMetric.TOP_CREATES.getValue(), TopMetricType.CREATES);
        types.put(DashboardMetric.TOP_DELETES.getValue(), TopMetricType.DELETES);
        types.put(DashboardMetric.TOP_STATS.getValue(), TopMetricType.STATS);
        types.put(DashboardMetric.TOP_READDIRS.getValue(), TopMetricType.READDIRS);
        rpcService.getTopInfos(Lists.newArrayList(types.keySet()), new AsyncCallback<Map<String, TopInfo>>() {
            @Override
            public void onSuccess(Map<String, TopInfo> topInfos) {
                List<TopConsumerChartEntry> throughputAndIops = Lists.newArrayList();
                List<TopConsumerChartEntry> createsDeletesStats = Lists.newArrayList();
                for (Map.Entry<String, TopMetricType> type : types.entrySet()) {
                    // A metric missing from the answer map still yields an entry, built with a
                    // null TopInfo, rather than being left out.
                    TopConsumerChartEntry entry = new TopConsumerChartEntry(type.getValue(),
                            topInfos.get(type.getKey()));
                    // THROUGHPUT and IOPS go to the first chart; every other type goes to the
                    // second.
                    if (type.getValue() == TopMetricType.THROUGHPUT || type.getValue() == TopMetricType.IOPS) {
                        throughputAndIops.add(entry);
                    } else {
                        createsDeletesStats.add(entry);
                    }
                }
                view.setTopConsumersThroughputAndIops(throughputAndIops);
                view.setTopConsumersCreatesDeletesStat(createsDeletesStats);
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }

    /**
     * A new callback on each call; on success it triggers a full refresh whatever holdRefresh
     * says.
     */
    private AsyncCallback<Void> refreshOnSuccess() {
        return new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                refresh();
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        };
    }

    /**
     * The latest value of each of the three metrics; null when the capacity is not known.
     */
    @Nullable
    private static DeviceUsageData toUsageData(Map<DashboardMetric, SystemMetric> metrics,
            DashboardMetric capacity, DashboardMetric usage, DashboardMetric changeRate) {
        // The capacity decides whether a usage figure exists at all: without its latest value the
        // method returns null.
        Double capacityValue = getLatestValue(metrics.get(capacity));
        if (capacityValue == null) {
            return null;
        }
        Double usageValue = getLatestValue(metrics.get(usage));
        Double changeRateValue = getLatestValue(metrics.get(changeRate));
        // A missing usage or change rate becomes 0. longValue truncates, so capacity 1500.9 and
        // usage 375.6 give 1500 and 375, while the change rate keeps its fraction.
        return new DeviceUsageData(capacityValue.longValue(), usageValue == null ? 0 : usageValue.longValue(),
                changeRateValue == null ? 0 : changeRateValue);
    }

    @Nullable
    private static Double getLatestValue(@Nullable SystemMetric metric) {
        // A null metric, a null value list or an empty list all mean no value.
        if (metric == null || metric.getValues() == null || metric.getValues().isEmpty()) {
            return null;
        }
        // The last entry counts as latest; values [10.0, 12.5, 11.0] give 11.0.
        return metric.getValues().get(metric.getValues().size() - 1);
    }

    private static PlotDataSet toPlotDataSet(Map<DashboardMetric, SystemMetric> metrics, DashboardMetric[] keys) {
        PlotDataSet plotDataSet = new PlotDataSet();
        for (DashboardMetric key : keys) {
            // Metrics without data add no series, so the set may hold fewer keys than the array.
            putPlotData(plotDataSet, key.name(), metrics.get(key));
        }
        return plotDataSet;
    }

    /**
     * One data point per sample: x is the time in ms, y the value.
     */
    private static void putPlotData(PlotDataSet plotDataSet, String key, @Nullable SystemMetric metric) {
        // Without values or timestamps the key is not added to the set at all.
        if (metric == null || metric.getValues() == null || metric.getTimestampsMs() == null) {
            return;
        }
        PlotData plotData = new PlotData();
        // Only index pairs present in both lists are plotted; 5 values with 4 timestamps give 4
        // points.
        int count = Math.min(metric.getValues().size(), metric.getTimestampsMs().size());
        for (int i = 0; i < count; i++) {
            plotData.addDataPoint(new DataPoint.Builder().x(metric.getTimestampsMs().get(i))
                    .y(metric.getValues().get(i)).build());
        }
        plotDataSet.putPlotData(key, plotData);
    }
}

package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.DeviceUsageData;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.TopConsumerChartEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;

/**
 * <p>View of the dashboard. {@link MainPageWidget}</p>
 */
public interface MainPageView {

    /**
     * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface MainPageWidget {}

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    /**
     * Notified with true while a menu of the page is open, and with false when it closes.
     */
    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addSilenceAlertObserver(Observer<List<SilenceAlertRequest>> observer);

    HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer);

    HandlerRegistration addEnablePolicyEngineObserver(Observer<Void> observer);

    void resetScroll();

    void showLoadingProgressBar(boolean visible);

    void clearContents();

    /**
     * @param status null if unknown
     * @param communicationError true if the registry could not be reached
     * @param webconsoleCommunicationError true if the web console service could not be reached
     */
    void setHealthStatus(HealthManagerStatus status, boolean communicationError, boolean webconsoleCommunicationError);

    void setActionableDevices(int count);

    void setEncryptionStatus(KeyStoreStatus status);

    /**
     * @param policyEngineEnabled false shows the notice to migrate to the policy engine
     */
    void setPolicyEngineMigrationInfo(boolean policyEngineEnabled);

    void setAlerts(Collection<FiringRule> firingRules);

    void setDataDeviceUsageData(DeviceUsageData hddUsageData, DeviceUsageData ssdUsageData);

    void setMetadataDeviceUsageData(DeviceUsageData usageData);

    void setSpindleMetricData(PlotDataSet plotDataSet);

    void setSystemStatisticsMetricData(PlotDataSet plotDataSet);

    void setMetadataDatabaseMetricData(PlotDataSet plotDataSet);

    void setMetadataPerformanceMetricData(PlotDataSet plotDataSet);

    void setTopConsumersThroughputAndIops(List<TopConsumerChartEntry> entries);

    void setTopConsumersCreatesDeletesStat(List<TopConsumerChartEntry> entries);
}

package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;

import javax.annotation.Nullable;

/**
 * The top consumer of one metric, as TopOneMonitor shows it. A null TopInfo means no activity.
 */
public class TopInfoEntry {

    private final TopInfo topInfo;
    private final TopConsumerChartEntry.TopMetricType metricType;

    public TopInfoEntry(@Nullable TopInfo topInfo, TopConsumerChartEntry.TopMetricType metricType) {
        this.topInfo = topInfo;
        this.metricType = metricType;
    }

    @Nullable
    public TopInfo getTopInfo() {
        return topInfo;
    }

    public TopConsumerChartEntry.TopMetricType getMetricType() {
        return metricType;
    }
}

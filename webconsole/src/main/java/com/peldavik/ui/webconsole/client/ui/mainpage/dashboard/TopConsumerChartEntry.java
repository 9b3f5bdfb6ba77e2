package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;

import javax.annotation.Nullable;

/**
 * One entry of the dashboard's top activity charts: the metric and its top consumer.
 */
public class TopConsumerChartEntry extends TopInfoEntry {

    public enum TopMetricType {
        THROUGHPUT,
        IOPS,
        CREATES,
        DELETES,
        STATS,
        READDIRS
    }

    public TopConsumerChartEntry(TopMetricType metricType, @Nullable TopInfo topInfo) {
        super(topInfo, metricType);
    }
}

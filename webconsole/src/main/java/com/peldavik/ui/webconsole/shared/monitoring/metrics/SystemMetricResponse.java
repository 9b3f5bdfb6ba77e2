/*
 * Groups the SystemMetric series returned for one metric name, set through a Builder and read
 * through getters.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import java.io.Serializable;
import java.util.List;

/**
 * The series found for one metric request.
 */
public class SystemMetricResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    /**
     * Null unless set; the list is held by reference, so the builder's caller still shares it
     * after build().
     */
    private List<SystemMetric> metrics;

    public SystemMetricResponse() {
    }

    /**
     * This metricName is separate from the names inside each SystemMetric; nothing checks that
     * they match.
     */
    public SystemMetricResponse(Builder builder) {
        this.metricName = builder.metricName;
        this.metrics = builder.metrics;
    }

    public String getMetricName() {
        return metricName;
    }

    public List<SystemMetric> getMetrics() {
        return metrics;
    }

    public static class Builder {
        private String metricName;
        private List<SystemMetric> metrics;

        public Builder metricName(String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder metrics(List<SystemMetric> metrics) {
            this.metrics = metrics;
            return this;
        }

        public SystemMetricResponse build() {
            return new SystemMetricResponse(this);
        }
    }
}

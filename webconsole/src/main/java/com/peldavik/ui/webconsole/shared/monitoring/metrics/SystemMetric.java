/*
 * Carries one metric series as two lists, timestamps in timestampsMs and samples in values,
 * labelled with the metric name and its qualifier value. A Builder sets each field, and build()
 * copies them into a new object.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import java.io.Serializable;
import java.util.List;

/**
 * One time series of a metric for one qualifier value.
 */
public class SystemMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    private String qualifierValue;
    /**
     * Nothing here checks that timestampsMs and values have equal length or that the timestamps
     * are ordered; code that pairs them by index depends on whoever builds the series.
     */
    private List<Long> timestampsMs;
    private List<Double> values;

    public SystemMetric() {
    }

    public SystemMetric(Builder builder) {
        this.metricName = builder.metricName;
        this.qualifierValue = builder.qualifierValue;
        // Both lists are stored by reference, so the builder and the caller share them with this
        // object.
        this.timestampsMs = builder.timestampsMs;
        this.values = builder.values;
    }

    public String getMetricName() {
        return metricName;
    }

    public String getQualifierValue() {
        return qualifierValue;
    }

    public List<Long> getTimestampsMs() {
        return timestampsMs;
    }

    public List<Double> getValues() {
        return values;
    }

    public static class Builder {
        private String metricName;
        private String qualifierValue;
        private List<Long> timestampsMs;
        private List<Double> values;

        public Builder metricName(String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder qualifierValue(String qualifierValue) {
            this.qualifierValue = qualifierValue;
            return this;
        }

        public Builder timestampsMs(List<Long> timestampsMs) {
            this.timestampsMs = timestampsMs;
            return this;
        }

        public Builder values(List<Double> values) {
            this.values = values;
            return this;
        }

        public SystemMetric build() {
            return new SystemMetric(this);
        }
    }
}

/*
 * Describes a metric query: one metric name, one qualifier key and the qualifier values to fetch
 * series for. The Builder appends values into a list it creates on first use, and build() hands
 * that list to the new request.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the series of one metric, for the given values of a qualifier.
 */
public class SystemMetricRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    private String qualifierKey;
    private List<String> qualifierValues;

    public SystemMetricRequest() {
    }

    public SystemMetricRequest(Builder builder) {
        this.metricName = builder.metricName;
        this.qualifierKey = builder.qualifierKey;
        this.qualifierValues = builder.qualifierValues;
    }

    public String getMetricName() {
        return metricName;
    }

    public String getQualifierKey() {
        return qualifierKey;
    }

    public List<String> getQualifierValues() {
        return qualifierValues;
    }

    public static class Builder {
        private String metricName;
        private String qualifierKey;
        private List<String> qualifierValues;

        public Builder metricName(String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder qualifierKey(String qualifierKey) {
            this.qualifierKey = qualifierKey;
            return this;
        }

        /**
         * Each call appends, so [a] and then [b] give [a, b] with duplicates kept; without any
         * call the field stays null, and an empty argument yields an empty non-null list.
         */
        public Builder addAllQualifierValue(List<String> values) {
            if (qualifierValues == null) {
                qualifierValues = Lists.newArrayList();
            }
            qualifierValues.addAll(values);
            return this;
        }

        /**
         * Values added to this builder after build() also appear in requests already built,
         * because they share the list.
         */
        public SystemMetricRequest build() {
            return new SystemMetricRequest(this);
        }
    }
}

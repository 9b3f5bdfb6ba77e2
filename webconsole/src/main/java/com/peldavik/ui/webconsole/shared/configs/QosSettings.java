/*
 * Holds three optional integer markings as a serializable value built through the nested Builder.
 * Nothing here checks a range; values reach the getters exactly as they were set.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Quality of service markings of RDMA traffic. Null means the default.
 */
public class QosSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that it can be null, which the class comment treats as the default.
     */
    private Integer ibTrafficClass;
    private Integer ibServiceLevel;
    private Integer roceDscp;

    public QosSettings() {
    }

    /**
     * Copies the three boxed values; unset ones stay null rather than becoming 0.
     */
    public QosSettings(Builder builder) {
        this.ibTrafficClass = builder.ibTrafficClass;
        this.ibServiceLevel = builder.ibServiceLevel;
        this.roceDscp = builder.roceDscp;
    }

    public Integer getIbTrafficClass() {
        return ibTrafficClass;
    }

    public Integer getIbServiceLevel() {
        return ibServiceLevel;
    }

    public Integer getRoceDscp() {
        return roceDscp;
    }

    public static class Builder {
        private Integer ibTrafficClass;
        private Integer ibServiceLevel;
        private Integer roceDscp;

        public Builder ibTrafficClass(Integer ibTrafficClass) {
            this.ibTrafficClass = ibTrafficClass;
            return this;
        }

        public Builder ibServiceLevel(Integer ibServiceLevel) {
            this.ibServiceLevel = ibServiceLevel;
            return this;
        }

        public Builder roceDscp(Integer roceDscp) {
            this.roceDscp = roceDscp;
            return this;
        }

        /**
         * Each call returns a new settings object with the builder's current values.
         */
        public QosSettings build() {
            return new QosSettings(this);
        }
    }
}

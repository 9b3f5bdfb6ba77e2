/*
 * Holds two network strings as a serializable value, built through the nested Builder and read
 * through getters. Neither string is checked, and either may be null.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Two networks, in CIDR notation, that form a pair.
 */
public class NetworkPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstNetwork;
    private String secondNetwork;

    public NetworkPair() {
    }

    /**
     * Copies both strings from the builder; a side that was never set stays null.
     */
    public NetworkPair(Builder builder) {
        this.firstNetwork = builder.firstNetwork;
        this.secondNetwork = builder.secondNetwork;
    }

    public String getFirstNetwork() {
        return firstNetwork;
    }

    public String getSecondNetwork() {
        return secondNetwork;
    }

    public static class Builder {
        private String firstNetwork;
        private String secondNetwork;

        public Builder firstNetwork(String firstNetwork) {
            this.firstNetwork = firstNetwork;
            return this;
        }

        public Builder secondNetwork(String secondNetwork) {
            this.secondNetwork = secondNetwork;
            return this;
        }

        /**
         * Each call returns a new pair that reads the builder's current values.
         */
        public NetworkPair build() {
            return new NetworkPair(this);
        }
    }
}

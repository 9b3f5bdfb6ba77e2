/*
 * Holds the network lists of a cluster as a serializable value: three lists of network strings,
 * two lists of NetworkPair and one QosSettings. The nested Builder collects these, either as whole
 * lists through its setters or one pair at a time through the add methods. build() passes the
 * builder to the constructor, which copies each reference. toBuilder() makes a builder from an
 * existing config, and gives the two pair lists fresh copies so that pairs added to it do not
 * reach the original.
 */
package com.peldavik.ui.webconsole.shared.configs;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Networks (in CIDR notation) the cluster uses and trusts.
 */
public class NetworkConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> enabledServiceNetworks;
    private List<String> enabledClientNetworks;
    private List<String> trustedServiceNetworks;
    /**
     * Null until set or until a first pair is added through the builder.
     */
    private List<NetworkPair> rdmaNetworkPairs;
    private List<NetworkPair> encryptedNetworkPairs;
    private QosSettings qosSettings;

    /**
     * Leaves every field null.
     */
    public NetworkConfig() {
    }

    /**
     * Copies references only, so each list here is the same list object the builder holds.
     */
    public NetworkConfig(Builder builder) {
        this.enabledServiceNetworks = builder.enabledServiceNetworks;
        this.enabledClientNetworks = builder.enabledClientNetworks;
        this.trustedServiceNetworks = builder.trustedServiceNetworks;
        this.rdmaNetworkPairs = builder.rdmaNetworkPairs;
        this.encryptedNetworkPairs = builder.encryptedNetworkPairs;
        this.qosSettings = builder.qosSettings;
    }

    public List<String> getEnabledServiceNetworks() {
        return enabledServiceNetworks;
    }

    public List<String> getEnabledClientNetworks() {
        return enabledClientNetworks;
    }

    public List<String> getTrustedServiceNetworks() {
        return trustedServiceNetworks;
    }

    public List<NetworkPair> getRdmaNetworkPairs() {
        return rdmaNetworkPairs;
    }

    public List<NetworkPair> getEncryptedNetworkPairs() {
        return encryptedNetworkPairs;
    }

    public QosSettings getQosSettings() {
        return qosSettings;
    }

    /**
     * The string lists and qosSettings are shared with this config, but the two pair lists are
     * copied. Example: for a config with two RDMA pairs, toBuilder().addRdmaNetworkPair(p).build()
     * has three pairs, and this config still has two.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.enabledServiceNetworks = enabledServiceNetworks;
        builder.enabledClientNetworks = enabledClientNetworks;
        builder.trustedServiceNetworks = trustedServiceNetworks;
        // Null stays null rather than becoming an empty list, so the builder's add methods create
        // the list on first use.
        builder.rdmaNetworkPairs = rdmaNetworkPairs == null ? null : Lists.newArrayList(rdmaNetworkPairs);
        builder.encryptedNetworkPairs = encryptedNetworkPairs == null ? null : Lists.newArrayList(encryptedNetworkPairs);
        builder.qosSettings = qosSettings;
        return builder;
    }

    public static class Builder {
        private List<String> enabledServiceNetworks;
        private List<String> enabledClientNetworks;
        private List<String> trustedServiceNetworks;
        private List<NetworkPair> rdmaNetworkPairs;
        private List<NetworkPair> encryptedNetworkPairs;
        private QosSettings qosSettings;

        public Builder setEnabledServiceNetworks(List<String> enabledServiceNetworks) {
            this.enabledServiceNetworks = enabledServiceNetworks;
            return this;
        }

        public Builder setEnabledClientNetworks(List<String> enabledClientNetworks) {
            this.enabledClientNetworks = enabledClientNetworks;
            return this;
        }

        public Builder setTrustedServiceNetworks(List<String> trustedServiceNetworks) {
            this.trustedServiceNetworks = trustedServiceNetworks;
            return this;
        }

        public Builder setRdmaNetworkPairs(List<NetworkPair> rdmaNetworkPairs) {
            this.rdmaNetworkPairs = rdmaNetworkPairs;
            return this;
        }

        public Builder setEncryptedNetworkPairs(List<NetworkPair> encryptedNetworkPairs) {
            this.encryptedNetworkPairs = encryptedNetworkPairs;
            return this;
        }

        public Builder setQosSettings(QosSettings qosSettings) {
            this.qosSettings = qosSettings;
            return this;
        }

        /**
         * Creates the list on the first call and then appends in call order; duplicates are kept.
         * After setRdmaNetworkPairs, this appends to the list that was passed in, so that list
         * must accept add. A later setRdmaNetworkPairs call replaces every pair added before it.
         */
        public Builder addRdmaNetworkPair(NetworkPair pair) {
            if (rdmaNetworkPairs == null) {
                rdmaNetworkPairs = Lists.newArrayList();
            }
            rdmaNetworkPairs.add(pair);
            return this;
        }

        /**
         * Same rules as addRdmaNetworkPair, applied to the encrypted pair list.
         */
        public Builder addEncryptedNetworkPair(NetworkPair pair) {
            if (encryptedNetworkPairs == null) {
                encryptedNetworkPairs = Lists.newArrayList();
            }
            encryptedNetworkPairs.add(pair);
            return this;
        }

        /**
         * Hands over the builder's lists by reference, so further add calls on this builder also
         * change the config that was returned.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}

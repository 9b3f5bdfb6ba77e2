/*
 * Stand-in for the cluster's RPC library, for building and running the console here.
 */
package com.peldavik.foundation.pbrpc.client;

import com.peldavik.stubs.ClusterState;

/**
 * The channels to the cluster's services. In this stand-in they lead to the stand-in cluster's
 * state.
 */
public class ChannelFactory {

    private final ClusterState cluster;

    public ChannelFactory(ClusterState cluster) {
        this.cluster = cluster;
    }

    public ClusterState getCluster() {
        return cluster;
    }
}

/*
 * Stand-in for the cluster's management library, for building and running the console here.
 */
package com.peldavik.api;

/**
 * The cluster's management entry point, which the host puts into the servlet context.
 */
public interface ManagementInterface {

    ManagementSession getImplementation();
}

package com.peldavik.ui.webconsole.shared;

/**
 * Holds the failure domain types, mirroring the cluster's failure domain types.
 */
public class FailureDomain {

    /**
     * Ordered from the smallest to the largest domain: callers keep the highest by compareTo.
     */
    public enum FailureDomainType {
        DISK, MACHINE, RACK, POWER_1, POWER_2, ROOM, METRO
    }

    private FailureDomain() {
    }
}

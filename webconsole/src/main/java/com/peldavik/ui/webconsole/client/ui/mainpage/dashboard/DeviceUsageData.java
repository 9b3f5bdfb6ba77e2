package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

/**
 * Capacity and usage of one device class, in bytes; the change rate is in bytes per second.
 */
public class DeviceUsageData {

    private final long totalCapacity;
    private final long totalUsage;
    private final double totalUsageChangeRate;

    public DeviceUsageData(long totalCapacity, long totalUsage, double totalUsageChangeRate) {
        this.totalCapacity = totalCapacity;
        this.totalUsage = totalUsage;
        this.totalUsageChangeRate = totalUsageChangeRate;
    }

    public long getTotalCapacity() {
        return totalCapacity;
    }

    public long getTotalUsage() {
        return totalUsage;
    }

    public double getTotalUsageChangeRate() {
        return totalUsageChangeRate;
    }
}

/*
 * Carries a snapshot of system counts for the console's monitoring view: per-state task counts,
 * the volume count, device counts split by condition, alert counts by severity and handling, a
 * client count, and available and unavailable service counts. A Builder collects the values
 * through chained setters, and build() passes the builder to the constructor, which copies each
 * field in turn. The class does no arithmetic: no totals are derived and no check ties one count
 * to another, so any relation between, say, device counts holds only if the producer made it so.
 * Any count that is never set reads as 0, and the task list reads as null.
 */
package com.peldavik.ui.webconsole.shared.monitoring;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class SystemStats implements Serializable {

    /**
     * Java deserialization rejects a stream whose serialVersionUID differs, so changing this value
     * stops older serialized snapshots from being read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There are six constants, and their names match the families of counts held below. Their
     * ordinals follow this declaration order, so inserting a constant in the middle shifts the
     * ordinals of every constant after it.
     */
    public enum StatGroupType {
        ALERT_STATS,
        DEVICE_STATS,
        TASK_STATS,
        VOLUME_STATS,
        CLIENT_STATS,
        SERVICE_STATS
    };

    /**
     * Null until addTaskCount is first called on the builder. Each entry pairs one task state with
     * its count.
     */
    private List<TaskCount> taskCounts;

    private int volumeCount;

    private int registeredDeviceCount;

    private int unassociatedDeviceCount;

    private int unavailableDeviceCount;

    /**
     * The field keeps the spelling decommissionedDevicCount, which the builder setter also uses.
     * The getter getDecommissionedDeviceCount reads this field.
     */
    private int decommissionedDevicCount;

    private int defectiveDeviceCount;

    private int unmountedAvailableDeviceCount;

    /**
     * Each device count below is stored exactly as supplied. Some names describe overlapping
     * conditions, such as offline undefective and not-online empty undefective, but nothing here
     * checks how they relate or that they add up.
     */
    private int notOnlineEmptyUndefectiveDeviceCount;

    private int offlineUndefectiveDeviceCount;

    private int onlineUnavailableUndefectiveDeviceCount;

    private int unformattedDeviceCount;

    /**
     * Active alerts are counted separately by info, warn and error severity. Silenced and
     * acknowledged alerts are counted in their own fields.
     */
    private int activeInfoAlertCount;

    private int activeWarnAlertCount;

    private int activeErrorAlertCount;

    private int silencedAlertCount;

    private int acknowledgedAlertCount;

    private int clientCount;

    private int availableServiceCount;

    private int unavailableServiceCount;

    /**
     * Every setter overwrites its field and returns this, so in a chain the last call for a field
     * wins. Negative values are accepted unchanged.
     */
    public static class Builder {

        private List<TaskCount> taskCounts;

        private int volumeCount;

        private int registeredDeviceCount;

        private int unassociatedDeviceCount;

        private int unavailableDeviceCount;

        private int decommissionedDevicCount;

        private int defectiveDeviceCount;

        private int unmountedAvailableDeviceCount;

        private int notOnlineEmptyUndefectiveDeviceCount;

        private int offlineUndefectiveDeviceCount;

        private int onlineUnavailableUndefectiveDeviceCount;

        private int unformattedDeviceCount;

        private int activeInfoAlertCount;

        private int activeWarnAlertCount;

        private int activeErrorAlertCount;

        private int silencedAlertCount;

        private int acknowledgedAlertCount;

        private int clientCount;

        private int availableServiceCount;

        private int unavailableServiceCount;

        /**
         * The list is created lazily on the first call. Entries keep their call order, and a
         * second entry for the same task state is appended rather than merged.
         */
        public Builder addTaskCount(TaskCount taskCount) {
            if (this.taskCounts == null) {
                this.taskCounts = Lists.newArrayList();
            }
            this.taskCounts.add(taskCount);
            return this;
        }

        public Builder volumeCount(int volumeCount) {
            this.volumeCount = volumeCount;
            return this;
        }

        public Builder registeredDeviceCount(int registeredDeviceCount) {
            this.registeredDeviceCount = registeredDeviceCount;
            return this;
        }

        public Builder unassociatedDeviceCount(int unassociatedDeviceCount) {
            this.unassociatedDeviceCount = unassociatedDeviceCount;
            return this;
        }

        public Builder unavailableDeviceCount(int unavailableDeviceCount) {
            this.unavailableDeviceCount = unavailableDeviceCount;
            return this;
        }

        /**
         * Sets the field that getDecommissionedDeviceCount returns on the built snapshot.
         */
        public Builder decommissionedDevicCount(int decommissionedDevicCount) {
            this.decommissionedDevicCount = decommissionedDevicCount;
            return this;
        }

        public Builder defectiveDeviceCount(int defectiveDeviceCount) {
            this.defectiveDeviceCount = defectiveDeviceCount;
            return this;
        }

        public Builder unmountedAvailableDeviceCount(int unmountedAvailableDeviceCount) {
            this.unmountedAvailableDeviceCount = unmountedAvailableDeviceCount;
            return this;
        }

        public Builder notOnlineEmptyUndefectiveDeviceCount(int notOnlineEmptyUndefectiveDeviceCount) {
            this.notOnlineEmptyUndefectiveDeviceCount = notOnlineEmptyUndefectiveDeviceCount;
            return this;
        }

        public Builder offlineUndefectiveDeviceCount(int offlineUndefectiveDeviceCount) {
            this.offlineUndefectiveDeviceCount = offlineUndefectiveDeviceCount;
            return this;
        }

        public Builder onlineUnavailableUndefectiveDeviceCount(int onlineUnavailableUndefectiveDeviceCount) {
            this.onlineUnavailableUndefectiveDeviceCount = onlineUnavailableUndefectiveDeviceCount;
            return this;
        }

        public Builder unformattedDeviceCount(int unformattedDeviceCount) {
            this.unformattedDeviceCount = unformattedDeviceCount;
            return this;
        }

        public Builder activeInfoAlertCount(int activeInfoAlertCount) {
            this.activeInfoAlertCount = activeInfoAlertCount;
            return this;
        }

        public Builder activeWarnAlertCount(int activeWarnAlertCount) {
            this.activeWarnAlertCount = activeWarnAlertCount;
            return this;
        }

        public Builder activeErrorAlertCount(int activeErrorAlertCount) {
            this.activeErrorAlertCount = activeErrorAlertCount;
            return this;
        }

        public Builder silencedAlertCount(int silencedAlertCount) {
            this.silencedAlertCount = silencedAlertCount;
            return this;
        }

        public Builder acknowledgedAlertCount(int acknowledgedAlertCount) {
            this.acknowledgedAlertCount = acknowledgedAlertCount;
            return this;
        }

        public Builder clientCount(int clientCount) {
            this.clientCount = clientCount;
            return this;
        }

        /**
         * The parameter is named availableServices, but it fills availableServiceCount.
         */
        public Builder availableServiceCount(int availableServices) {
            this.availableServiceCount = availableServices;
            return this;
        }

        public Builder unavailableServiceCount(int unavailableServices) {
            this.unavailableServiceCount = unavailableServices;
            return this;
        }

        /**
         * The constructor reuses the builder's task list object, so addTaskCount calls after
         * build() also appear in snapshots already built.
         */
        public SystemStats build() {
            return new SystemStats(this);
        }
    }

    /**
     * Leaves every count at 0 and taskCounts null, the same state as a builder that received no
     * setter calls.
     */
    @Deprecated
    public SystemStats() {
        super();
    }

    public SystemStats(Builder builder) {
        this.taskCounts = builder.taskCounts;
        this.volumeCount = builder.volumeCount;
        this.registeredDeviceCount = builder.registeredDeviceCount;
        this.unassociatedDeviceCount = builder.unassociatedDeviceCount;
        this.unavailableDeviceCount = builder.unavailableDeviceCount;
        this.decommissionedDevicCount = builder.decommissionedDevicCount;
        this.defectiveDeviceCount = builder.defectiveDeviceCount;
        this.unmountedAvailableDeviceCount = builder.unmountedAvailableDeviceCount;
        this.notOnlineEmptyUndefectiveDeviceCount = builder.notOnlineEmptyUndefectiveDeviceCount;
        this.offlineUndefectiveDeviceCount = builder.offlineUndefectiveDeviceCount;
        this.onlineUnavailableUndefectiveDeviceCount = builder.onlineUnavailableUndefectiveDeviceCount;
        this.unformattedDeviceCount = builder.unformattedDeviceCount;
        this.activeInfoAlertCount = builder.activeInfoAlertCount;
        this.activeWarnAlertCount = builder.activeWarnAlertCount;
        this.activeErrorAlertCount = builder.activeErrorAlertCount;
        this.silencedAlertCount = builder.silencedAlertCount;
        this.acknowledgedAlertCount = builder.acknowledgedAlertCount;
        this.clientCount = builder.clientCount;
        this.availableServiceCount = builder.availableServiceCount;
        this.unavailableServiceCount = builder.unavailableServiceCount;
    }

    /**
     * Returns the task list itself, not a copy, and returns null when no task count was ever
     * added. Callers must check for null before iterating.
     */
    public List<TaskCount> getTaskCount() {
        return this.taskCounts;
    }

    public int getVolumeCount() {
        return this.volumeCount;
    }

    public int getRegisteredDeviceCount() {
        return this.registeredDeviceCount;
    }

    public int getUnassociatedDeviceCount() {
        return this.unassociatedDeviceCount;
    }

    public int getUnavailableDeviceCount() {
        return this.unavailableDeviceCount;
    }

    public int getDecommissionedDeviceCount() {
        return this.decommissionedDevicCount;
    }

    public int getDefectiveDeviceCount() {
        return this.defectiveDeviceCount;
    }

    public int getUnmountedAvailableDeviceCount() {
        return this.unmountedAvailableDeviceCount;
    }

    public int getNotOnlineEmptyUndefectiveDeviceCount() {
        return this.notOnlineEmptyUndefectiveDeviceCount;
    }

    public int getOfflineUndefectiveDeviceCount() {
        return this.offlineUndefectiveDeviceCount;
    }

    public int getOnlineUnavailableUndefectiveDeviceCount() {
        return this.onlineUnavailableUndefectiveDeviceCount;
    }

    public int getUnformattedDeviceCount() {
        return this.unformattedDeviceCount;
    }

    public int getActiveInfoAlertCount() {
        return this.activeInfoAlertCount;
    }

    public int getActiveWarnAlertCount() {
        return this.activeWarnAlertCount;
    }

    public int getActiveErrorAlertCount() {
        return this.activeErrorAlertCount;
    }

    public int getSilencedAlertCount() {
        return this.silencedAlertCount;
    }

    public int getAcknowledgedAlertCount() {
        return this.acknowledgedAlertCount;
    }

    public int getClientCount() {
        return this.clientCount;
    }

    public int getAvailableServiceCount() {
        return availableServiceCount;
    }

    /**
     * Like the other counts, this reads 0 when the builder never set it, so 0 cannot be told apart
     * from "not reported".
     */
    public int getUnavailableServiceCount() {
        return unavailableServiceCount;
    }
}

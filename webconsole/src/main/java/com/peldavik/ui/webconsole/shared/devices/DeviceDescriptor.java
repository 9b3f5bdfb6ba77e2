/*
 * Describes one storage device as a serializable value: its identity and host, its status and
 * hardware kind, the contents and tags it carries, byte counts, error and format flags, and its
 * mount state. The nested enums give the allowed values, and three of them turn a constant into a
 * lowercase label. All values are set by chaining the Builder and calling build. The object has no
 * setters, so a descriptor changes only through the lists it shares with its builder.
 */
package com.peldavik.ui.webconsole.shared.devices;

import java.io.Serializable;
import java.util.List;

/**
 * A storage device with its state, contents and usage.
 */
public class DeviceDescriptor implements Serializable {

    /**
     * Version stamp of the serialized form; a stream written with a different value fails to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    public enum DeviceGroupType {
        NONE, SERVER, STATUS
    }

    public enum DeviceStatus {
        ONLINE, OFFLINE, DRAINED, DECOMMISSIONED;

        /**
         * Lowercases the constant name, so DECOMMISSIONED gives "decommissioned".
         */
        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum DeviceHardwareType {
        ROTATING_DISK, SOLID_STATE_DISK, NVME_DISK;

        /**
         * Only the case changes and underscores stay, so SOLID_STATE_DISK gives "solid_state_disk"
         * and NVME_DISK gives "nvme_disk".
         */
        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum MountState {
        MOUNTED, UNMOUNTED
    }

    private String deviceId;
    private String hostname;
    private DeviceStatus status;
    private DeviceHardwareType deviceType;
    private List<DeviceContent> deviceContentList;
    private List<String> deviceTagList;
    /**
     * Capacity and usage in bytes, each 0 when the builder never sets it; the class stores both as
     * given and computes nothing from them.
     */
    private long totalSpaceInBytes;
    private long usedSpaceInBytes;
    /**
     * The six flags below are independent of each other and of status; each reads false unless the
     * builder sets it true.
     */
    private boolean empty;
    private boolean available;
    private boolean crcError;
    private boolean ioError;
    private boolean smartError;
    private boolean unformattedDevice;
    /**
     * Null when the builder never sets it, because an enum field has no other default; the same
     * holds for status and deviceType.
     */
    private MountState mountState;
    private String deviceModel;
    private String deviceSerialNumber;

    public DeviceDescriptor() {
    }

    /**
     * Takes the two lists from the builder by reference, so changes to those lists after build
     * show in the descriptor's getters.
     */
    public DeviceDescriptor(Builder builder) {
        this.deviceId = builder.deviceId;
        this.hostname = builder.hostname;
        this.status = builder.status;
        this.deviceType = builder.deviceType;
        this.deviceContentList = builder.deviceContentList;
        this.deviceTagList = builder.deviceTagList;
        this.totalSpaceInBytes = builder.totalSpaceInBytes;
        this.usedSpaceInBytes = builder.usedSpaceInBytes;
        this.empty = builder.empty;
        this.available = builder.available;
        this.crcError = builder.crcError;
        this.ioError = builder.ioError;
        this.smartError = builder.smartError;
        this.unformattedDevice = builder.unformattedDevice;
        this.mountState = builder.mountState;
        this.deviceModel = builder.deviceModel;
        this.deviceSerialNumber = builder.deviceSerialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHostname() {
        return hostname;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public DeviceHardwareType getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the stored list itself, or null when none was set; nothing here substitutes an empty
     * list.
     */
    public List<DeviceContent> getDeviceContentList() {
        return deviceContentList;
    }

    public List<String> getDeviceTagList() {
        return deviceTagList;
    }

    public long getTotalSpaceInBytes() {
        return totalSpaceInBytes;
    }

    public long getUsedSpaceInBytes() {
        return usedSpaceInBytes;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The error getters use the has prefix where the others use is, but each one only reads a
     * stored flag with no further logic.
     */
    public boolean hasCrcError() {
        return crcError;
    }

    public boolean hasIOError() {
        return ioError;
    }

    public boolean hasSmartError() {
        return smartError;
    }

    public boolean isUnformattedDevice() {
        return unformattedDevice;
    }

    public MountState getMountState() {
        return mountState;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    /**
     * Mirrors every field of the descriptor. Setters return the builder so calls chain, a repeated
     * call overwrites the earlier value, and build can run more than once to make separate
     * descriptors from the current values.
     */
    public static class Builder {
        private String deviceId;
        private String hostname;
        private DeviceStatus status;
        private DeviceHardwareType deviceType;
        private List<DeviceContent> deviceContentList;
        private List<String> deviceTagList;
        private long totalSpaceInBytes;
        private long usedSpaceInBytes;
        private boolean empty;
        private boolean available;
        private boolean crcError;
        private boolean ioError;
        private boolean smartError;
        private boolean unformattedDevice;
        private MountState mountState;
        private String deviceModel;
        private String deviceSerialNumber;

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder status(DeviceStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceType(DeviceHardwareType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder deviceContentList(List<DeviceContent> deviceContentList) {
            this.deviceContentList = deviceContentList;
            return this;
        }

        public Builder deviceTagList(List<String> deviceTagList) {
            this.deviceTagList = deviceTagList;
            return this;
        }

        public Builder totalSpaceInBytes(long totalSpaceInBytes) {
            this.totalSpaceInBytes = totalSpaceInBytes;
            return this;
        }

        public Builder usedSpaceInBytes(long usedSpaceInBytes) {
            this.usedSpaceInBytes = usedSpaceInBytes;
            return this;
        }

        public Builder empty(boolean empty) {
            this.empty = empty;
            return this;
        }

        public Builder available(boolean available) {
            this.available = available;
            return this;
        }

        public Builder crcError(boolean crcError) {
            this.crcError = crcError;
            return this;
        }

        public Builder ioError(boolean ioError) {
            this.ioError = ioError;
            return this;
        }

        public Builder smartError(boolean smartError) {
            this.smartError = smartError;
            return this;
        }

        public Builder unformattedDevice(boolean unformattedDevice) {
            this.unformattedDevice = unformattedDevice;
            return this;
        }

        public Builder mountState(MountState mountState) {
            this.mountState = mountState;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceSerialNumber(String deviceSerialNumber) {
            this.deviceSerialNumber = deviceSerialNumber;
            return this;
        }

        /**
         * Each call makes a new descriptor, but the two lists are shared by every descriptor built
         * from this builder.
         */
        public DeviceDescriptor build() {
            return new DeviceDescriptor(this);
        }
    }
}

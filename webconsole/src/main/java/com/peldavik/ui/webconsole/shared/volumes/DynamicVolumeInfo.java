/*
 * Serializable snapshot of a volume: two counts, three byte figures, a primary device id and a
 * list of device strings, filled through the nested Builder, which copies every field on build.
 * All numbers are primitive longs, so any figure the builder never sets reads as 0. The list is
 * stored by reference and stays null if never set.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

/**
 * Usage of a volume and the devices it is spread over. Device 0 means none.
 */
public class DynamicVolumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long fileCount;
    private long directoryCount;
    /**
     * Three separate byte figures are kept. Nothing here relates them or checks one against
     * another, so each must be set on its own.
     */
    private long usedDiskSpaceBytes;
    private long usedAllocatedSpaceInBytes;
    private long usedLogicalSpaceInBytes;
    /**
     * A builder that skips this setter yields 0, the same value the class comment gives for no
     * device. Forgetting the setter therefore reads as no primary device.
     */
    private long primaryDeviceId;
    /**
     * Device entries are strings while primaryDeviceId is a long, so comparing the two needs a
     * conversion, for example 7 against "7".
     */
    private List<String> deviceSpread;

    public DynamicVolumeInfo() {
    }

    public DynamicVolumeInfo(Builder builder) {
        this.fileCount = builder.fileCount;
        this.directoryCount = builder.directoryCount;
        this.usedDiskSpaceBytes = builder.usedDiskSpaceBytes;
        this.usedAllocatedSpaceInBytes = builder.usedAllocatedSpaceInBytes;
        this.usedLogicalSpaceInBytes = builder.usedLogicalSpaceInBytes;
        this.primaryDeviceId = builder.primaryDeviceId;
        // Stores the builder's list itself. Passing a new list to the builder later leaves an
        // instance already built untouched, but changing the old list alters it.
        this.deviceSpread = builder.deviceSpread;
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getDirectoryCount() {
        return directoryCount;
    }

    public long getUsedDiskSpaceBytes() {
        return usedDiskSpaceBytes;
    }

    public long getUsedAllocatedSpaceInBytes() {
        return usedAllocatedSpaceInBytes;
    }

    public long getUsedLogicalSpaceInBytes() {
        return usedLogicalSpaceInBytes;
    }

    public long getPrimaryDeviceId() {
        return primaryDeviceId;
    }

    public List<String> getDeviceSpread() {
        return deviceSpread;
    }

    public static class Builder {
        private long fileCount;
        private long directoryCount;
        private long usedDiskSpaceBytes;
        private long usedAllocatedSpaceInBytes;
        private long usedLogicalSpaceInBytes;
        private long primaryDeviceId;
        private List<String> deviceSpread;

        public Builder fileCount(long fileCount) {
            this.fileCount = fileCount;
            return this;
        }

        public Builder directoryCount(long directoryCount) {
            this.directoryCount = directoryCount;
            return this;
        }

        public Builder usedDiskSpaceBytes(long usedDiskSpaceBytes) {
            this.usedDiskSpaceBytes = usedDiskSpaceBytes;
            return this;
        }

        public Builder usedAllocatedSpaceInBytes(long usedAllocatedSpaceInBytes) {
            this.usedAllocatedSpaceInBytes = usedAllocatedSpaceInBytes;
            return this;
        }

        public Builder usedLogicalSpaceInBytes(long usedLogicalSpaceInBytes) {
            this.usedLogicalSpaceInBytes = usedLogicalSpaceInBytes;
            return this;
        }

        public Builder primaryDeviceId(long primaryDeviceId) {
            this.primaryDeviceId = primaryDeviceId;
            return this;
        }

        public Builder deviceSpread(List<String> deviceSpread) {
            this.deviceSpread = deviceSpread;
            return this;
        }

        public DynamicVolumeInfo build() {
            return new DynamicVolumeInfo(this);
        }
    }
}

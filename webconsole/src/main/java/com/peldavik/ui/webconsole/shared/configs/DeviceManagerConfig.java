/*
 * Serializable pair of a flag for automatic device formatting and a list of device tags, built
 * through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of the device manager.
 */
public class DeviceManagerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive flag, so a builder that never calls enableAutomaticDeviceFormatting yields false.
     */
    private boolean enableAutomaticDeviceFormatting;
    private List<String> deviceTags;

    public DeviceManagerConfig() {
    }

    public DeviceManagerConfig(Builder builder) {
        this.enableAutomaticDeviceFormatting = builder.enableAutomaticDeviceFormatting;
        // The tag list is kept by reference and is null when unset.
        this.deviceTags = builder.deviceTags;
    }

    public boolean isEnableAutomaticDeviceFormatting() {
        return enableAutomaticDeviceFormatting;
    }

    public List<String> getDeviceTags() {
        return deviceTags;
    }

    public static class Builder {
        private boolean enableAutomaticDeviceFormatting;
        private List<String> deviceTags;

        public Builder enableAutomaticDeviceFormatting(boolean enableAutomaticDeviceFormatting) {
            this.enableAutomaticDeviceFormatting = enableAutomaticDeviceFormatting;
            return this;
        }

        /**
         * Null and an empty list are both stored unchanged; the class does not turn one into the
         * other.
         */
        public Builder deviceTags(List<String> deviceTags) {
            this.deviceTags = deviceTags;
            return this;
        }

        public DeviceManagerConfig build() {
            return new DeviceManagerConfig(this);
        }
    }
}

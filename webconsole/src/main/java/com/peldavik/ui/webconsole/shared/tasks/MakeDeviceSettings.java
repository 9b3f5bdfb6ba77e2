/*
 * Serializable pair of a host name and a device path, filled through the nested Builder, which
 * copies both strings on build. Neither is checked, so either may be null, and the two values are
 * stored separately and never combined here.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * The disk a make-device task formats.
 */
public class MakeDeviceSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostname;
    private String devicePath;

    public MakeDeviceSettings() {
    }

    public MakeDeviceSettings(Builder builder) {
        this.hostname = builder.hostname;
        this.devicePath = builder.devicePath;
    }

    public String getHostname() {
        return hostname;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public static class Builder {
        private String hostname;
        private String devicePath;

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder devicePath(String devicePath) {
            this.devicePath = devicePath;
            return this;
        }

        public MakeDeviceSettings build() {
            return new MakeDeviceSettings(this);
        }
    }
}

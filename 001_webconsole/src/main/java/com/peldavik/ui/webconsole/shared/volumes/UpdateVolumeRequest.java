package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Renames a volume or selects its configuration. Unset values stay as they are.
 */
public class UpdateVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String volumeName;
    private String configurationName;

    public UpdateVolumeRequest() {
    }

    public UpdateVolumeRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.volumeName = builder.volumeName;
        this.configurationName = builder.configurationName;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public static class Builder {
        private String volumeUuid;
        private String volumeName;
        private String configurationName;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public Builder volumeName(String volumeName) {
            this.volumeName = volumeName;
            return this;
        }

        public Builder setConfigurationName(String configurationName) {
            this.configurationName = configurationName;
            return this;
        }

        public UpdateVolumeRequest build() {
            return new UpdateVolumeRequest(this);
        }
    }
}

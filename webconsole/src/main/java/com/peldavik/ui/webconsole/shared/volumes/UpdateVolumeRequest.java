package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Renames a volume, selects its configuration or publishes it as an S3 bucket. Unset values stay as
 * they are.
 */
public class UpdateVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String volumeName;
    private String configurationName;
    private String bucketName;

    public UpdateVolumeRequest() {
    }

    public UpdateVolumeRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.volumeName = builder.volumeName;
        this.configurationName = builder.configurationName;
        this.bucketName = builder.bucketName;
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

    /**
     * @return the name of the S3 bucket to publish the volume as, null to leave the buckets alone
     */
    public String getBucketName() {
        return bucketName;
    }

    public static class Builder {
        private String volumeUuid;
        private String volumeName;
        private String configurationName;
        private String bucketName;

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

        public Builder bucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public UpdateVolumeRequest build() {
            return new UpdateVolumeRequest(this);
        }
    }
}

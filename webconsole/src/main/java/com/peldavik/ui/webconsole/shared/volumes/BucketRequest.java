/*
 * Serializable pair of a volume id and a bucket name, filled through the nested Builder, which
 * copies both strings on build. Neither is checked for format or emptiness, so a null or blank
 * name passes through unchanged.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Names the S3 bucket of a volume.
 */
public class BucketRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String bucketName;

    public BucketRequest() {
    }

    public BucketRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.bucketName = builder.bucketName;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getBucketName() {
        return bucketName;
    }

    public static class Builder {
        private String volumeUuid;
        private String bucketName;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public Builder bucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public BucketRequest build() {
            return new BucketRequest(this);
        }
    }
}

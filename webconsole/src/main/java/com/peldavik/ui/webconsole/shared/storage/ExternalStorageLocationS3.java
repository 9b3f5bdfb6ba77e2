/*
 * Serializable holder of an endpoint URL and an access key pair, filled through the nested
 * Builder, which copies all three strings on build. No field is checked, so any of them may be
 * null or empty when the builder left it unset.
 */
package com.peldavik.ui.webconsole.shared.storage;

import java.io.Serializable;

/**
 * An S3 endpoint outside the cluster with its credentials.
 */
public class ExternalStorageLocationS3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String accessKeyId;
    private String accessKeySecret;

    public ExternalStorageLocationS3() {
    }

    /**
     * Reads the builder's fields at this moment. Setting them again on the same builder afterwards
     * affects only later build calls.
     */
    public ExternalStorageLocationS3(Builder builder) {
        this.url = builder.url;
        this.accessKeyId = builder.accessKeyId;
        this.accessKeySecret = builder.accessKeySecret;
    }

    public String getUrl() {
        return url;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public static class Builder {
        private String url;
        private String accessKeyId;
        private String accessKeySecret;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder accessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder accessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public ExternalStorageLocationS3 build() {
            return new ExternalStorageLocationS3(this);
        }
    }
}

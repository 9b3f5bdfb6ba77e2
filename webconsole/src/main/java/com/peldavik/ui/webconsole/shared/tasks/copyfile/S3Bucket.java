/*
 * Serializable bucket location made of a URL, an access key pair and a key prefix, filled through
 * the nested Builder, which copies all four strings on build. It has the same first three fields
 * as ExternalStorageLocationS3 plus the prefix, but the two classes share no type. No field is
 * checked, and an unset one stays null.
 */
package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import java.io.Serializable;

/**
 * A bucket at an S3 endpoint, with credentials and a key prefix.
 */
public class S3Bucket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * Stored as given: this class neither adds nor strips a separator, and leaves an empty or null
     * prefix as it is.
     */
    private String prefix;

    public S3Bucket() {
    }

    public S3Bucket(Builder builder) {
        this.url = builder.url;
        this.accessKeyId = builder.accessKeyId;
        this.accessKeySecret = builder.accessKeySecret;
        this.prefix = builder.prefix;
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

    public String getPrefix() {
        return prefix;
    }

    public static class Builder {
        private String url;
        private String accessKeyId;
        private String accessKeySecret;
        private String prefix;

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

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public S3Bucket build() {
            return new S3Bucket(this);
        }
    }
}

/*
 * Serializable description of one access key: its ID, secret, key type, optional tenant and an
 * expiration value. Objects are made through the nested Builder and exposed only by getters, so
 * each instance holds what the builder had at build time.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * An access key of a user. The secret is only sent when the key is created.
 */
public class AccessKeyCredentials implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The same constants serve as the key type in AccessKeyActionRequest.
     */
    public enum AccessKeyType {
        GENERAL_ACCESS_KEY, DATA_ACCESS_KEY, MANAGEMENT_ACCESS_KEY
    }

    private String accessKeyId;
    /**
     * Stays null unless the builder's secretAccessKey is called, and getSecretAccessKey then
     * returns it as is.
     */
    private String secretAccessKey;
    private AccessKeyType accessKeyType;
    private String tenantId;
    /**
     * The class attaches no unit or meaning to 0; it only stores the number given to the builder.
     */
    private long expirationTimestampS;

    public AccessKeyCredentials() {
    }

    public AccessKeyCredentials(Builder builder) {
        this.accessKeyId = builder.accessKeyId;
        this.secretAccessKey = builder.secretAccessKey;
        this.accessKeyType = builder.accessKeyType;
        this.tenantId = builder.tenantId;
        this.expirationTimestampS = builder.expirationTimestampS;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public AccessKeyType getAccessKeyType() {
        return accessKeyType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getExpirationTimestampS() {
        return expirationTimestampS;
    }

    public static class Builder {
        private String accessKeyId;
        private String secretAccessKey;
        private AccessKeyType accessKeyType;
        private String tenantId;
        private long expirationTimestampS;

        public Builder accessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder secretAccessKey(String secretAccessKey) {
            this.secretAccessKey = secretAccessKey;
            return this;
        }

        public Builder accessKeyType(AccessKeyType accessKeyType) {
            this.accessKeyType = accessKeyType;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder expirationTimestampS(long expirationTimestampS) {
            this.expirationTimestampS = expirationTimestampS;
            return this;
        }

        /**
         * Each build creates a fresh object, so one builder can produce several keys that differ
         * only in the fields changed between calls.
         */
        public AccessKeyCredentials build() {
            return new AccessKeyCredentials(this);
        }
    }
}

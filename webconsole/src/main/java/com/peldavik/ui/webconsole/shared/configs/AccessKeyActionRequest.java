/*
 * Serializable request that describes one access-key action for a user. Two static factories fill
 * the fields each action needs: creation sets key type, validity days and optional tenant,
 * deletion sets the key ID. All fields can also be set freely through the nested Builder, which
 * does not check that they fit the chosen action.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Creates or deletes an access key of a user.
 */
public class AccessKeyActionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Action {
        CREATE, DELETE
    }

    private Action action;
    private String userId;
    private AccessKeyCredentials.AccessKeyType accessKeyType;
    /**
     * Plain int, so it reads 0 whenever the builder's validityDays is not called, as in every
     * delete request.
     */
    private int validityDays;
    private String tenantId;
    private String accessKeyId;

    public AccessKeyActionRequest() {
    }

    public AccessKeyActionRequest(Builder builder) {
        this.action = builder.action;
        this.userId = builder.userId;
        this.accessKeyType = builder.accessKeyType;
        this.validityDays = builder.validityDays;
        this.tenantId = builder.tenantId;
        this.accessKeyId = builder.accessKeyId;
    }

    public Action getAction() {
        return action;
    }

    public String getUserId() {
        return userId;
    }

    public AccessKeyCredentials.AccessKeyType getAccessKeyType() {
        return accessKeyType;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    /**
     * @param validityDays days the key stays valid, 0 for no expiry
     * @param tenantIdOrNull tenant of a key that is bound to one
     */
    public static AccessKeyActionRequest constructCreateAccessKeyRequest(
            AccessKeyCredentials.AccessKeyType type, String userId, int validityDays,
            String tenantIdOrNull) {
        // The result has action CREATE and a null accessKeyId; for example (DATA_ACCESS_KEY, "u1",
        // 30, null) gives a request for user u1 with 30 validity days and no tenant.
        return new Builder().action(Action.CREATE).accessKeyType(type).userId(userId)
                .validityDays(validityDays).tenantId(tenantIdOrNull).build();
    }

    /**
     * Builds a DELETE request that leaves accessKeyType and tenantId null and validityDays 0; only
     * the user and key IDs are filled.
     */
    public static AccessKeyActionRequest constructDeleteAccessKeyRequest(String userId,
            String accessKeyId) {
        return new Builder().action(Action.DELETE).userId(userId).accessKeyId(accessKeyId).build();
    }

    /**
     * Setters overwrite earlier values and return the same builder, so the last call for a field
     * wins.
     */
    public static class Builder {
        private Action action;
        private String userId;
        private AccessKeyCredentials.AccessKeyType accessKeyType;
        private int validityDays;
        private String tenantId;
        private String accessKeyId;

        public Builder action(Action action) {
            this.action = action;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder accessKeyType(AccessKeyCredentials.AccessKeyType accessKeyType) {
            this.accessKeyType = accessKeyType;
            return this;
        }

        public Builder validityDays(int validityDays) {
            this.validityDays = validityDays;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder accessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public AccessKeyActionRequest build() {
            return new AccessKeyActionRequest(this);
        }
    }
}

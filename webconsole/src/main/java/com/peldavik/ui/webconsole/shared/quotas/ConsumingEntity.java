/*
 * Holds the target of a quota as a kind, an identifier and a tenant id, and is filled through the
 * nested Builder, whose build call copies the three builder fields into a new instance. The public
 * no-argument constructor leaves every field null, and there are no setters.
 */
package com.peldavik.ui.webconsole.shared.quotas;

import java.io.Serializable;

/**
 * The entity a quota limits.
 */
public class ConsumingEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kinds of entity. The entityType field stays null when the builder never sets it, so a getter
     * result of null means no kind was chosen.
     */
    public enum Type {
        VOLUME, TENANT, GROUP, USER, SYSTEM, EXTERNAL_STORAGE
    }

    private Type entityType;
    private String identifier;
    private String tenantId;

    public ConsumingEntity() {
    }

    /**
     * Copies the builder's values at call time. Later calls on the same builder leave an entity
     * already built unchanged, because enums and strings are immutable.
     */
    public ConsumingEntity(Builder builder) {
        this.entityType = builder.entityType;
        this.identifier = builder.identifier;
        this.tenantId = builder.tenantId;
    }

    public Type getEntityType() {
        return entityType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTenantId() {
        return tenantId;
    }

    public static class Builder {
        private Type entityType;
        private String identifier;
        private String tenantId;

        public Builder entityType(Type entityType) {
            this.entityType = entityType;
            return this;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public ConsumingEntity build() {
            return new ConsumingEntity(this);
        }
    }
}

/*
 * Models one label as a plain value: a Builder collects the namespace, name, value and the entity
 * the label belongs to, and build() passes itself to the constructor, which copies those five
 * fields. After that only getters exist.
 */
package com.peldavik.ui.webconsole.shared.labels;

import java.io.Serializable;

/**
 * A named value attached to an entity, mirroring the cluster's labels.
 */
public class Label implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Namespace {
        SYSTEM, USER
    }

    public enum EntityType {
        VOLUME, TENANT, SERVICE, DEVICE
    }

    /**
     * Each constant carries a string that differs from its Java name (DISKS_CLEAN holds
     * disks-clean), so code matching text must use getValue(), not name() or toString().
     */
    public enum LabelName {
        DISKS_CLEAN("disks-clean");

        private final String value;

        LabelName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * All five fields stay null when a label comes from the no-argument constructor or from a
     * builder with nothing set; nothing here checks that a name or entityId is present.
     */
    private Namespace namespace;
    private String name;
    private String value;
    private EntityType entityType;
    private String entityId;

    public Label() {
    }

    /**
     * Takes the builder's current values, so the builder can be reused and changed afterwards
     * without affecting this label.
     */
    public Label(Builder builder) {
        this.namespace = builder.namespace;
        this.name = builder.name;
        this.value = builder.value;
        this.entityType = builder.entityType;
        this.entityId = builder.entityId;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public static class Builder {
        private Namespace namespace;
        private String name;
        private String value;
        private EntityType entityType;
        private String entityId;

        public Builder namespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder entityType(EntityType entityType) {
            this.entityType = entityType;
            return this;
        }

        public Builder entityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        public Label build() {
            return new Label(this);
        }
    }
}

/*
 * Pairs an entity type and id with a list of labels; a Builder gathers the three fields and
 * build() passes them to the constructor, after which only getters remain.
 */
package com.peldavik.ui.webconsole.shared.labels;

import java.io.Serializable;
import java.util.List;

/**
 * Replaces the labels of one entity.
 */
public class SetLabelsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Label.EntityType entityType;
    private String entityId;
    private List<Label> labels;

    public SetLabelsRequest() {
    }

    public SetLabelsRequest(Builder builder) {
        this.entityType = builder.entityType;
        this.entityId = builder.entityId;
        // Stores the builder's list reference, not a copy, so the request, the builder and the
        // caller's original list all share one list; changing it after build() changes the request
        // too.
        this.labels = builder.labels;
    }

    public Label.EntityType getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public static class Builder {
        private Label.EntityType entityType;
        private String entityId;
        private List<Label> labels;

        public Builder entityType(Label.EntityType entityType) {
            this.entityType = entityType;
            return this;
        }

        public Builder entityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        public Builder labels(List<Label> labels) {
            this.labels = labels;
            return this;
        }

        public SetLabelsRequest build() {
            return new SetLabelsRequest(this);
        }
    }
}

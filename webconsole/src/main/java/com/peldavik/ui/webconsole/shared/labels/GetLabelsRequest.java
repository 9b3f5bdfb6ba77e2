/*
 * Carries label filters from the console to the server: callers fill a Builder, and build() hands
 * it to the constructor, which copies its four fields into a new request that offers only getters.
 */
package com.peldavik.ui.webconsole.shared.labels;

import java.io.Serializable;

/**
 * Selects labels. Unset restrictions select all.
 */
public class GetLabelsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The code here attaches no behaviour to either constant, so their effect depends entirely on
     * whoever reads getScope().
     */
    public enum RequestScope {
        ALL, TENANT_AND_VOLUME
    }

    private Label.Namespace namespace;
    private Label.EntityType entityType;
    private String entityId;
    private RequestScope scope;

    /**
     * Leaves all four restrictions null, which by the class comment selects every label.
     */
    public GetLabelsRequest() {
    }

    /**
     * Copies the builder's values rather than keeping the builder, so later calls on that builder
     * leave an already built request unchanged.
     */
    public GetLabelsRequest(Builder builder) {
        this.namespace = builder.namespace;
        this.entityType = builder.entityType;
        this.entityId = builder.entityId;
        this.scope = builder.scope;
    }

    public Label.Namespace getNamespace() {
        return namespace;
    }

    public Label.EntityType getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public RequestScope getScope() {
        return scope;
    }

    public static class Builder {
        private Label.Namespace namespace;
        private Label.EntityType entityType;
        private String entityId;
        private RequestScope scope;

        public Builder namespace(Label.Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder entityType(Label.EntityType entityType) {
            this.entityType = entityType;
            return this;
        }

        public Builder entityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        public Builder scope(RequestScope scope) {
            this.scope = scope;
            return this;
        }

        public GetLabelsRequest build() {
            return new GetLabelsRequest(this);
        }
    }
}

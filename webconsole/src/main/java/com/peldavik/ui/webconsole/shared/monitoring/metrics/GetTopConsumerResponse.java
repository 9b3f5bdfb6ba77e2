/*
 * Holds a top-consumer result: a scope of the same Scope type the request uses, its identifier and
 * a list of TopConsumer groups, all set through a Builder and read through getters.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import java.io.Serializable;
import java.util.List;

/**
 * The top consumers of one scope, one entry per consumer and resource type.
 */
public class GetTopConsumerResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private GetTopConsumerRequest.Scope scope;
    private String scopeIdentifier;
    /**
     * Null unless the builder sets it; the list is the caller's own object, shared rather than
     * copied, so later changes to it show up here.
     */
    private List<TopConsumer> topConsumers;

    public GetTopConsumerResponse() {
    }

    /**
     * Each build() yields a new response from the builder's current values.
     */
    public GetTopConsumerResponse(Builder builder) {
        this.scope = builder.scope;
        this.scopeIdentifier = builder.scopeIdentifier;
        this.topConsumers = builder.topConsumers;
    }

    public GetTopConsumerRequest.Scope getScope() {
        return scope;
    }

    public String getScopeIdentifier() {
        return scopeIdentifier;
    }

    public List<TopConsumer> getTopConsumers() {
        return topConsumers;
    }

    public static class Builder {
        private GetTopConsumerRequest.Scope scope;
        private String scopeIdentifier;
        private List<TopConsumer> topConsumers;

        public Builder scope(GetTopConsumerRequest.Scope scope) {
            this.scope = scope;
            return this;
        }

        public Builder scopeIdentifier(String scopeIdentifier) {
            this.scopeIdentifier = scopeIdentifier;
            return this;
        }

        public Builder topConsumers(List<TopConsumer> topConsumers) {
            this.topConsumers = topConsumers;
            return this;
        }

        public GetTopConsumerResponse build() {
            return new GetTopConsumerResponse(this);
        }
    }
}

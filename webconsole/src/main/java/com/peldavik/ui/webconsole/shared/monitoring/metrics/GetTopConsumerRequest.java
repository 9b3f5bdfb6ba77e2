/*
 * Describes a top-consumer query: a scope with its identifier, a result limit and optional filters
 * on consumer and resource types. The Builder sets the scalar fields directly and collects the two
 * filter lists by appending, creating each list on first use. build() passes the builder to the
 * constructor, which takes over those list references.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import com.google.common.collect.Lists;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the top consumers within a tenant or a volume. An empty type
 * list means all types.
 */
public class GetTopConsumerRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Scope {
        TENANT, VOLUME
    }

    private Scope scope;
    private String scopeIdentifier;
    /**
     * Stays 0 when the builder never sets it; no range is checked here.
     */
    private int topConsumerLimit;
    private List<Entity.Type> onlyConsumerTypes;
    private List<AccountingResource.Type> onlyResourceTypes;

    public GetTopConsumerRequest() {
    }

    public GetTopConsumerRequest(Builder builder) {
        this.scope = builder.scope;
        this.scopeIdentifier = builder.scopeIdentifier;
        this.topConsumerLimit = builder.topConsumerLimit;
        this.onlyConsumerTypes = builder.onlyConsumerTypes;
        this.onlyResourceTypes = builder.onlyResourceTypes;
    }

    public Scope getScope() {
        return scope;
    }

    public String getScopeIdentifier() {
        return scopeIdentifier;
    }

    public int getTopConsumerLimit() {
        return topConsumerLimit;
    }

    public List<Entity.Type> getOnlyConsumerTypes() {
        return onlyConsumerTypes;
    }

    public List<AccountingResource.Type> getOnlyResourceTypes() {
        return onlyResourceTypes;
    }

    public static class Builder {
        private Scope scope;
        private String scopeIdentifier;
        private int topConsumerLimit;
        private List<Entity.Type> onlyConsumerTypes;
        private List<AccountingResource.Type> onlyResourceTypes;

        public Builder scope(Scope scope) {
            this.scope = scope;
            return this;
        }

        public Builder scopeIdentifier(String scopeIdentifier) {
            this.scopeIdentifier = scopeIdentifier;
            return this;
        }

        public Builder topConsumerLimit(int topConsumerLimit) {
            this.topConsumerLimit = topConsumerLimit;
            return this;
        }

        /**
         * Appends rather than replaces, so a call with [A] and then one with [B] give [A, B], and
         * duplicates are kept. If this is never called the field stays null, while a call with an
         * empty list leaves an empty but non-null list. A null argument makes addAll throw
         * NullPointerException.
         */
        public Builder addAllOnlyConsumerTypes(List<Entity.Type> types) {
            if (onlyConsumerTypes == null) {
                onlyConsumerTypes = Lists.newArrayList();
            }
            onlyConsumerTypes.addAll(types);
            return this;
        }

        public Builder addAllOnlyResourceTypes(List<AccountingResource.Type> types) {
            if (onlyResourceTypes == null) {
                onlyResourceTypes = Lists.newArrayList();
            }
            onlyResourceTypes.addAll(types);
            return this;
        }

        /**
         * The request keeps the builder's lists, so adding types to the same builder after build()
         * also changes requests already built.
         */
        public GetTopConsumerRequest build() {
            return new GetTopConsumerRequest(this);
        }
    }
}

/*
 * Holds the consumers for one pair of entity type and resource type. Its Builder collects
 * consumers one at a time into a list created on first use, and build() passes that list to the
 * new object.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import com.google.common.collect.Lists;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;
import com.peldavik.ui.webconsole.shared.accounting.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * The entities of one type that use most of one resource.
 */
public class TopConsumer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Entity.Type consumerType;
    private AccountingResource.Type resourceType;
    /**
     * Null when no consumer was added, not an empty list, so readers must handle both; the order
     * follows the order of addConsumer calls.
     */
    private List<Consumer> consumers;

    public TopConsumer() {
    }

    public TopConsumer(Builder builder) {
        this.consumerType = builder.consumerType;
        this.resourceType = builder.resourceType;
        this.consumers = builder.consumers;
    }

    public Entity.Type getConsumerType() {
        return consumerType;
    }

    public AccountingResource.Type getResourceType() {
        return resourceType;
    }

    public List<Consumer> getConsumers() {
        return consumers;
    }

    public static class Builder {
        private Entity.Type consumerType;
        private AccountingResource.Type resourceType;
        private List<Consumer> consumers;

        public Builder consumerType(Entity.Type consumerType) {
            this.consumerType = consumerType;
            return this;
        }

        public Builder resourceType(AccountingResource.Type resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        /**
         * Adds null consumers and duplicates as given; every object built from this builder shares
         * the list, so later adds show in all of them.
         */
        public Builder addConsumer(Consumer consumer) {
            if (consumers == null) {
                consumers = Lists.newArrayList();
            }
            consumers.add(consumer);
            return this;
        }

        public TopConsumer build() {
            return new TopConsumer(this);
        }
    }
}

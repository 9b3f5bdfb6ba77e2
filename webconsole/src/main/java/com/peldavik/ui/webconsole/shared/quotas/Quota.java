/*
 * Pairs a consuming entity with two lists of quota resources, one of limits and one of current
 * usages, filled through the nested Builder. Lookups by resource type share the private find
 * helper, which scans a list in order and returns the first entry whose type matches. getQuota
 * returns that entry or null, while getCurrentUsageValue turns a missing entry into 0.
 */
package com.peldavik.ui.webconsole.shared.quotas;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * The limits of one entity with its current usage.
 */
public class Quota implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConsumingEntity entity;
    private List<QuotaResource> limits;
    private List<QuotaResource> currentUsages;

    public Quota() {
    }

    public Quota(Builder builder) {
        this.entity = builder.entity;
        // The builder's lists themselves are stored, not copied. A builder reused after build
        // keeps adding to this quota's lists.
        this.limits = builder.limits;
        this.currentUsages = builder.currentUsages;
    }

    public ConsumingEntity getEntity() {
        return entity;
    }

    public List<QuotaResource> getLimits() {
        return limits;
    }

    public List<QuotaResource> getCurrentUsages() {
        return currentUsages;
    }

    /**
     * @return the limit of the given type, or null if there is none
     */
    public QuotaResource getQuota(QuotaResource.Type type) {
        return find(limits, type);
    }

    /**
     * @return the current usage of the given type, 0 if none is known
     */
    public long getCurrentUsageValue(QuotaResource.Type type) {
        QuotaResource usage = find(currentUsages, type);
        // A usage missing from the list and a usage recorded as 0 both yield 0, so callers cannot
        // tell them apart through this method.
        return usage == null ? 0 : usage.getValue();
    }

    /**
     * A null list yields null. With duplicate types the earliest entry wins: usages [FILE_COUNT=5,
     * FILE_COUNT=9] give 5. Comparing with == works because types are enum constants.
     */
    private static QuotaResource find(List<QuotaResource> resources, QuotaResource.Type type) {
        if (resources != null) {
            for (QuotaResource resource : resources) {
                if (resource.getType() == type) {
                    return resource;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private ConsumingEntity entity;
        private List<QuotaResource> limits;
        private List<QuotaResource> currentUsages;

        public Builder entity(ConsumingEntity entity) {
            this.entity = entity;
            return this;
        }

        public Builder addLimit(QuotaResource limit) {
            // The list is created on the first add. A quota built without any addLimit call
            // therefore has a null limits list, and getLimits returns that null as is.
            if (limits == null) {
                limits = Lists.newArrayList();
            }
            limits.add(limit);
            return this;
        }

        public Builder addCurrentUsage(QuotaResource usage) {
            if (currentUsages == null) {
                currentUsages = Lists.newArrayList();
            }
            currentUsages.add(usage);
            return this;
        }

        public Quota build() {
            return new Quota(this);
        }
    }
}

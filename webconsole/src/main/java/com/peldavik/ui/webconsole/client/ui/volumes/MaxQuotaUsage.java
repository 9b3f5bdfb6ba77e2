package com.peldavik.ui.webconsole.client.ui.volumes;

import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

/**
 * The quota limit that is used most: its resource type and the ratio usage / limit.
 */
public class MaxQuotaUsage {

    private final QuotaResource.Type resourceType;
    private final double maxQuotaUsage;

    public MaxQuotaUsage(QuotaResource.Type resourceType, double maxQuotaUsage) {
        this.resourceType = resourceType;
        this.maxQuotaUsage = maxQuotaUsage;
    }

    public QuotaResource.Type getResourceType() {
        return resourceType;
    }

    public double getMaxQuotaUsage() {
        return maxQuotaUsage;
    }
}

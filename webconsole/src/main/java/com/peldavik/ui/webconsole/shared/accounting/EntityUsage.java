/*
 * Collects typed resource amounts for one entity: the Builder appends resources one at a time, and
 * getUsage looks up a type's amount in that list.
 */
package com.peldavik.ui.webconsole.shared.accounting;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * The accounted resources of one entity.
 */
public class EntityUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Entity entity;
    private List<AccountingResource> usages;

    public EntityUsage() {
    }

    public EntityUsage(Builder builder) {
        this.entity = builder.entity;
        // The builder's list is taken over directly, so further addUsage calls on the same builder
        // also change this object.
        this.usages = builder.usages;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<AccountingResource> getUsages() {
        return usages;
    }

    /**
     * False both when no usage was ever added, leaving the list null, and when the list is empty.
     */
    public boolean hasUsage() {
        return usages != null && !usages.isEmpty();
    }

    /**
     * @return the value of the first resource of the given type, or 0 if there is none
     */
    public long getUsage(AccountingResource.Type type) {
        if (usages != null) {
            for (AccountingResource usage : usages) {
                // Matching is by identity on the enum; with entries FILE_COUNT=5 then
                // FILE_COUNT=7, getUsage(FILE_COUNT) returns 5.
                if (usage.getType() == type) {
                    return usage.getValue();
                }
            }
        }
        return 0;
    }

    public static class Builder {
        private Entity entity;
        private List<AccountingResource> usages;

        public Builder entity(Entity entity) {
            this.entity = entity;
            return this;
        }

        public Builder addUsage(AccountingResource usage) {
            // The list is created on the first add, so a builder without adds leaves usages null.
            if (usages == null) {
                usages = Lists.newArrayList();
            }
            usages.add(usage);
            return this;
        }

        public EntityUsage build() {
            return new EntityUsage(this);
        }
    }
}

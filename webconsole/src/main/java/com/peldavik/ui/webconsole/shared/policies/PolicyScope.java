/*
 * Collects the volume and tenant selectors a rule targets. The Builder creates each list lazily on
 * its first add, so a scope with nothing added on one side holds a null list, not an empty one.
 * The two extract methods walk one list each, treat a null list as empty, and gather the label
 * names that are neither null nor empty.
 */
package com.peldavik.ui.webconsole.shared.policies;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * The volumes and tenants a policy rule applies to.
 */
public class PolicyScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<VolumeScope> volumes;
    private List<TenantScope> tenants;

    public PolicyScope() {
    }

    /**
     * The lists are handed over by reference, so adding to the same builder after build also
     * changes this scope.
     */
    public PolicyScope(Builder builder) {
        this.volumes = builder.volumes;
        this.tenants = builder.tenants;
    }

    /**
     * Returns null when no volume was ever added.
     */
    public List<VolumeScope> getVolumes() {
        return volumes;
    }

    public List<TenantScope> getTenants() {
        return tenants;
    }

    /**
     * Example: tenants labelled "gold", null, "" and "gold" give ["gold", "gold"], so order is
     * kept, duplicates stay and unlabelled selectors are skipped. Each element must be non-null,
     * or getLabelName throws NullPointerException.
     */
    public List<String> extractTenantLabelNames() {
        List<String> names = Lists.newArrayList();
        if (tenants != null) {
            for (TenantScope tenant : tenants) {
                if (!Strings.isNullOrEmpty(tenant.getLabelName())) {
                    names.add(tenant.getLabelName());
                }
            }
        }
        return names;
    }

    /**
     * Same rules applied to volumes; each call returns a new mutable list, empty when volumes is
     * null.
     */
    public List<String> extractVolumeLabelNames() {
        List<String> names = Lists.newArrayList();
        if (volumes != null) {
            for (VolumeScope volume : volumes) {
                if (!Strings.isNullOrEmpty(volume.getLabelName())) {
                    names.add(volume.getLabelName());
                }
            }
        }
        return names;
    }

    public static class Builder {
        private List<VolumeScope> volumes;
        private List<TenantScope> tenants;


        /**
         * Makes the list on the first call; a null argument is stored as given.
         */
        public Builder addVolume(VolumeScope volume) {
            if (volumes == null) {
                volumes = Lists.newArrayList();
            }
            volumes.add(volume);
            return this;
        }

        public Builder addTenant(TenantScope tenant) {
            if (tenants == null) {
                tenants = Lists.newArrayList();
            }
            tenants.add(tenant);
            return this;
        }

        public PolicyScope build() {
            return new PolicyScope(this);
        }
    }
}

/*
 * Holds one list of group names as a policy value, set through a Builder and read through a
 * getter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;
import java.util.List;

/**
 * Groups whose members have the rights of the root user.
 */
public class AdditionalPrivilegedGroupsSecurityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> groups;

    public AdditionalPrivilegedGroupsSecurityPolicy() {
    }

    public AdditionalPrivilegedGroupsSecurityPolicy(Builder builder) {
        // Keeps the builder's list reference, so later changes to that list change the policy;
        // without a groups() call the field is null.
        this.groups = builder.groups;
    }

    public List<String> getGroups() {
        return groups;
    }

    public static class Builder {
        private List<String> groups;

        public Builder groups(List<String> groups) {
            this.groups = groups;
            return this;
        }

        public AdditionalPrivilegedGroupsSecurityPolicy build() {
            return new AdditionalPrivilegedGroupsSecurityPolicy(this);
        }
    }
}

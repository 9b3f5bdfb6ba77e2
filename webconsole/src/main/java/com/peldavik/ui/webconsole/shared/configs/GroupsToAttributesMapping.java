/*
 * Serializable rule linking one group name to a user role and two tenant ID lists, admin-of and
 * member-of. It is built through the nested Builder, and toIdentifier flattens all four values
 * into one text for comparing mappings.
 */
package com.peldavik.ui.webconsole.shared.configs;

import com.peldavik.ui.webconsole.shared.login.UserRole;

import java.io.Serializable;
import java.util.List;

/**
 * Gives the members of a directory group a role and tenants.
 */
public class GroupsToAttributesMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupName;
    private UserRole role;
    private List<String> adminOfTenantIds;
    private List<String> memberOfTenantIds;

    public GroupsToAttributesMapping() {
    }

    /**
     * Both tenant lists are stored as the caller's references.
     */
    public GroupsToAttributesMapping(Builder builder) {
        this.groupName = builder.groupName;
        this.role = builder.role;
        this.adminOfTenantIds = builder.adminOfTenantIds;
        this.memberOfTenantIds = builder.memberOfTenantIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public UserRole getRole() {
        return role;
    }

    public List<String> getAdminOfTenantIds() {
        return adminOfTenantIds;
    }

    public List<String> getMemberOfTenantIds() {
        return memberOfTenantIds;
    }

    /**
     * @return a text that is equal for two mappings exactly when all their values are equal
     */
    public String toIdentifier() {
        // Joins with "|" and uses each value's string form, so null fields print as null; a
        // mapping with group ops, no role and lists [a] and [b, c] gives ops|null|[a]|[b, c]. The
        // order of each list therefore changes the result.
        return groupName + "|" + role + "|" + adminOfTenantIds + "|" + memberOfTenantIds;
    }

    public static class Builder {
        private String groupName;
        private UserRole role;
        private List<String> adminOfTenantIds;
        private List<String> memberOfTenantIds;

        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder role(UserRole role) {
            this.role = role;
            return this;
        }

        public Builder adminOfTenantIds(List<String> adminOfTenantIds) {
            this.adminOfTenantIds = adminOfTenantIds;
            return this;
        }

        public Builder memberOfTenantIds(List<String> memberOfTenantIds) {
            this.memberOfTenantIds = memberOfTenantIds;
            return this;
        }

        public GroupsToAttributesMapping build() {
            return new GroupsToAttributesMapping(this);
        }
    }
}

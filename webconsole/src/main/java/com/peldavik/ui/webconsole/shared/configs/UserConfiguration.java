/*
 * Holds one user as a serializable value built through the nested Builder. It has an id, an email,
 * a role and a primary group, a list of groups, two lists of tenant ids and a list of access key
 * credentials. The constructor copies references from the builder, so the built user and the
 * builder share each list. Nothing here checks the fields against each other.
 */
package com.peldavik.ui.webconsole.shared.configs;

import com.peldavik.ui.webconsole.shared.login.UserRole;

import java.io.Serializable;
import java.util.List;

/**
 * A user with groups, tenants and access keys.
 */
public class UserConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String email;
    /**
     * Typed by UserRole from the login package; it is null until role(...) is called.
     */
    private UserRole role;
    /**
     * Kept apart from groups; nothing here requires the primary group to appear in that list.
     */
    private String primaryGroup;
    private List<String> groups;
    /**
     * Independent of adminOfTenantIds; nothing here requires an admin tenant id to appear in this
     * list as well.
     */
    private List<String> memberOfTenantIds;
    private List<String> adminOfTenantIds;
    /**
     * Null until set; it is a list of AccessKeyCredentials objects passed in whole, and there is
     * no method that adds one at a time.
     */
    private List<AccessKeyCredentials> accessKeyCredentialsList;

    /**
     * Leaves every field null.
     */
    public UserConfiguration() {
    }

    /**
     * Copies references only, so a list later changed through its owner changes in this user too.
     */
    public UserConfiguration(Builder builder) {
        this.id = builder.id;
        this.email = builder.email;
        this.role = builder.role;
        this.primaryGroup = builder.primaryGroup;
        this.groups = builder.groups;
        this.memberOfTenantIds = builder.memberOfTenantIds;
        this.adminOfTenantIds = builder.adminOfTenantIds;
        this.accessKeyCredentialsList = builder.accessKeyCredentialsList;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public UserRole getRole() {
        return role;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<String> getMemberOfTenantIds() {
        return memberOfTenantIds;
    }

    public List<String> getAdminOfTenantIds() {
        return adminOfTenantIds;
    }

    public List<AccessKeyCredentials> getAccessKeyCredentialsList() {
        return accessKeyCredentialsList;
    }

    /**
     * Every field starts null; setters can be called in any order, and the last call for a field
     * wins.
     */
    public static class Builder {
        private String id;
        private String email;
        private UserRole role;
        private String primaryGroup;
        private List<String> groups;
        private List<String> memberOfTenantIds;
        private List<String> adminOfTenantIds;
        private List<AccessKeyCredentials> accessKeyCredentialsList;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder role(UserRole role) {
            this.role = role;
            return this;
        }

        public Builder primaryGroup(String primaryGroup) {
            this.primaryGroup = primaryGroup;
            return this;
        }

        public Builder groups(List<String> groups) {
            this.groups = groups;
            return this;
        }

        public Builder memberOfTenantIds(List<String> memberOfTenantIds) {
            this.memberOfTenantIds = memberOfTenantIds;
            return this;
        }

        public Builder adminOfTenantIds(List<String> adminOfTenantIds) {
            this.adminOfTenantIds = adminOfTenantIds;
            return this;
        }

        public Builder accessKeyCredentialsList(
                List<AccessKeyCredentials> accessKeyCredentialsList) {
            this.accessKeyCredentialsList = accessKeyCredentialsList;
            return this;
        }

        /**
         * Does no validation, so fields left unset stay null in the built user.
         */
        public UserConfiguration build() {
            return new UserConfiguration(this);
        }
    }
}

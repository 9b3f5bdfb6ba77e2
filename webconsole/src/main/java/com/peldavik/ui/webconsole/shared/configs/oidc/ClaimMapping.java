/*
 * Holds seven string settings, one per user attribute (username, email, role, primary group, group
 * memberships, tenant admin and tenant memberships), documented as the OIDC claims or scopes they
 * map to. Values are set only through the nested Builder and copied in by the Builder constructor;
 * the class has getters but no setters.
 */
package com.peldavik.ui.webconsole.shared.configs.oidc;

import java.io.Serializable;

/**
 * Mapping of user attributes to OIDC claims/scopes
 */
public class ClaimMapping  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each field stays null unless the matching builder method was called, and the getters return
     * it as is, so callers must be ready for null.
     */
    private String username;
    private String email;
    private String role;
    private String primaryGroup;
    private String memberOfGroups;
    private String adminOfTenants;
    private String memberOfTenants;

    /**
     * Collects values over chained calls; each setter returns this builder, and calling one twice
     * keeps only the last value.
     */
    public static class Builder {
        private String username;
        private String email;
        private String role;
        private String primaryGroup;
        private String memberOfGroups;
        private String adminOfTenants;
        private String memberOfTenants;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder role(String role) {
            this.role = role;
            return this;
        }

        public Builder primaryGroup(String primaryGroup) {
            this.primaryGroup = primaryGroup;
            return this;
        }

        public Builder memberOfGroups(String memberOfGroups) {
            this.memberOfGroups = memberOfGroups;
            return this;
        }

        public Builder adminOfTenants(String adminOfTenants) {
            this.adminOfTenants = adminOfTenants;
            return this;
        }

        public Builder memberOfTenants(String memberOfTenants) {
            this.memberOfTenants = memberOfTenants;
            return this;
        }

        /**
         * May be called more than once; each call copies the builder's current values, so later
         * builder calls do not change mappings already built.
         */
        public ClaimMapping build() {
            return new ClaimMapping(this);
        }
    }

    /**
     * Leaves every field null, since nothing else sets them; it is marked deprecated in favour of
     * the builder.
     */
    @Deprecated
    public ClaimMapping() {
    }

    public ClaimMapping(Builder builder) {
        this.username = builder.username;
        this.email = builder.email;
        this.role = builder.role;
        this.primaryGroup = builder.primaryGroup;
        this.memberOfGroups = builder.memberOfGroups;
        this.adminOfTenants = builder.adminOfTenants;
        this.memberOfTenants = builder.memberOfTenants;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public String getMemberOfGroups() {
        return memberOfGroups;
    }

    public String getAdminOfTenants() {
        return adminOfTenants;
    }

    public String getMemberOfTenants() {
        return memberOfTenants;
    }
}

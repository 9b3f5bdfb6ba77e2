/*
 * Describes one OpenID Connect login configuration: an id and name, a disabled flag, provider and
 * client settings, a ClaimMapping, where user data is read from, and a list of group-to-attribute
 * mappings. The nested Builder gathers these and build copies them into a new config, which
 * exposes only getters. The no-argument constructor leaves every reference null and disabled
 * false.
 */
package com.peldavik.ui.webconsole.shared.configs.oidc;

import com.peldavik.ui.webconsole.shared.configs.GroupsToAttributesMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OpenIdConnectConfig  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values selectable for userDataSource; this class only stores the chosen one and does nothing
     * else with it.
     */
    public static enum DataSource {
        OIDC_CLAIMS,
        OIDC_GROUP_MEMBERSHIP,
        LOCAL_DATABASE;
    }

    private String id;
    private String name;
    /**
     * False unless set, both with the no-argument constructor and when the builder's disabled
     * method is never called.
     */
    private boolean disabled;
    private OidcProvider provider;
    private OidcClient client;
    private ClaimMapping claimMapping;
    private DataSource userDataSource;
    /**
     * Package-private, unlike the other fields; null until a list is supplied or an entry is added
     * through the builder.
     */
    List<GroupsToAttributesMapping> groupsToAttributesMapping;

    public static class Builder {
        private String id;
        private String name;
        private boolean disabled;
        private OidcProvider provider;
        private OidcClient client;
        private ClaimMapping claimMapping;
        private DataSource userDataSource;
        List<GroupsToAttributesMapping> groupsToAttributesMapping;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder provider(OidcProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder client(OidcClient client) {
            this.client = client;
            return this;
        }

        public Builder claimMapping(ClaimMapping claimMapping) {
            this.claimMapping = claimMapping;
            return this;
        }

        public Builder userDataSource(DataSource userDataSource) {
            this.userDataSource = userDataSource;
            return this;
        }

        public Builder groupsToAttributesMapping(List<GroupsToAttributesMapping> groupsToAttributesMapping) {
            this.groupsToAttributesMapping = groupsToAttributesMapping;
            return this;
        }

        /**
         * Creates an ArrayList on first use, then appends. If a list was passed earlier through
         * groupsToAttributesMapping, the entry goes into that same list object. Calling
         * groupsToAttributesMapping afterwards replaces the list, dropping entries added so far.
         */
        public Builder addGroupsToAttributesMapping(GroupsToAttributesMapping groupsToAttributesMapping) {
            if (this.groupsToAttributesMapping == null) {
                this.groupsToAttributesMapping = new ArrayList<>();
            }
            this.groupsToAttributesMapping.add(groupsToAttributesMapping);
            return this;
        }

        public OpenIdConnectConfig build() {
            return new OpenIdConnectConfig(this);
        }
    }

    public OpenIdConnectConfig() {
    }

    public OpenIdConnectConfig(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.disabled = builder.disabled;
        this.provider = builder.provider;
        this.client = builder.client;
        this.claimMapping = builder.claimMapping;
        this.userDataSource = builder.userDataSource;
        // Assigns the builder's list reference without copying, so the config, the builder and any
        // caller holding that list share one list; entries added to the builder after build also
        // appear here.
        this.groupsToAttributesMapping = builder.groupsToAttributesMapping;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public OidcProvider getProvider() {
        return provider;
    }

    public OidcClient getClient() {
        return client;
    }

    public ClaimMapping getClaimMapping() {
        return claimMapping;
    }

    public DataSource getUserDataSource() {
        return userDataSource;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<GroupsToAttributesMapping> getGroupsToAttributesMapping() {
        return groupsToAttributesMapping;
    }
}

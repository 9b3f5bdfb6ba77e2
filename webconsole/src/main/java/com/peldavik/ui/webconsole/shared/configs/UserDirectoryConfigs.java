/*
 * Groups the cluster's LDAP directory configs and one Keystone config into a single serializable
 * value. The nested Builder accepts LDAP configs one at a time through addLdapConfig and the
 * Keystone config through its own setter. build() passes the builder to the constructor, which
 * copies both references.
 */
package com.peldavik.ui.webconsole.shared.configs;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * All user directories of the cluster.
 */
public class UserDirectoryConfigs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the first addLdapConfig call, so an object built without any LDAP config returns
     * null here, not an empty list.
     */
    private List<LdapServerConfig> ldapConfigs;
    private KeystoneConfig keystoneConfig;

    public UserDirectoryConfigs() {
    }

    /**
     * Shares the builder's list object rather than copying it.
     */
    public UserDirectoryConfigs(Builder builder) {
        this.ldapConfigs = builder.ldapConfigs;
        this.keystoneConfig = builder.keystoneConfig;
    }

    public List<LdapServerConfig> getLdapConfigs() {
        return ldapConfigs;
    }

    public KeystoneConfig getKeystoneConfig() {
        return keystoneConfig;
    }

    public static class Builder {
        private List<LdapServerConfig> ldapConfigs;
        private KeystoneConfig keystoneConfig;

        public Builder keystoneConfig(KeystoneConfig keystoneConfig) {
            this.keystoneConfig = keystoneConfig;
            return this;
        }

        /**
         * Creates the list on first use and then appends in call order, keeping duplicates and
         * nulls. Calling it after build() also adds to the list of the config already built,
         * because that config shares this list.
         */
        public Builder addLdapConfig(LdapServerConfig ldapConfig) {
            if (ldapConfigs == null) {
                ldapConfigs = Lists.newArrayList();
            }
            ldapConfigs.add(ldapConfig);
            return this;
        }

        /**
         * Each call returns a new object, but every object built from this builder holds the same
         * LDAP list.
         */
        public UserDirectoryConfigs build() {
            return new UserDirectoryConfigs(this);
        }
    }
}

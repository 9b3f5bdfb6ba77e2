/*
 * Immutable holder of what a directory test needs: the directory kind, the id of the entry widget,
 * LDAP or Keystone settings, and the test user's credentials. Instances are made only through the
 * nested Builder, whose setters return the builder for chaining. Any value never set stays null.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.peldavik.ui.webconsole.shared.configs.KeystoneConfig;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;

/**
 * A request to test one directory entry's unsaved configuration with a user's credentials.
 */
public class AuthSetup {

    private final UserDirectory directory;
    private final String configId;
    /**
     * Both configs are carried, and a caller may set only one of them, which leaves the other
     * null.
     */
    private final LdapServerConfig ldapConfig;
    private final KeystoneConfig keystoneConfig;
    private final String userId;
    private final String password;

    /**
     * Copies the builder's fields once, so later changes to the builder do not affect this
     * instance.
     */
    private AuthSetup(Builder builder) {
        directory = builder.directory;
        configId = builder.configId;
        ldapConfig = builder.ldapConfig;
        keystoneConfig = builder.keystoneConfig;
        userId = builder.userId;
        password = builder.password;
    }

    public UserDirectory getDirectory() {
        return directory;
    }

    /**
     * The widget id of the tested entry.
     */
    public String getConfigId() {
        return configId;
    }

    public LdapServerConfig getLdapConfig() {
        return ldapConfig;
    }

    public KeystoneConfig getKeystoneConfig() {
        return keystoneConfig;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private UserDirectory directory;
        private String configId;
        private LdapServerConfig ldapConfig;
        private KeystoneConfig keystoneConfig;
        private String userId;
        private String password;

        public Builder directory(UserDirectory directory) {
            this.directory = directory;
            return this;
        }

        public Builder configId(String configId) {
            this.configId = configId;
            return this;
        }

        public Builder ldapConfig(LdapServerConfig ldapConfig) {
            this.ldapConfig = ldapConfig;
            return this;
        }

        public Builder keystoneConfig(KeystoneConfig keystoneConfig) {
            this.keystoneConfig = keystoneConfig;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several setups, such as the
         * same config tested with different users.
         */
        public AuthSetup build() {
            return new AuthSetup(this);
        }
    }
}

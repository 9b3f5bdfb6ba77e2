/*
 * Serializable settings for a Keystone directory: a disabled flag, a name, a URL and admin
 * credentials. Built once through the nested Builder and read through getters; there are no
 * setters.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * The OpenStack Keystone user directory.
 */
public class KeystoneConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive flag, so a config built without calling disabled reports isDisabled false.
     */
    private boolean disabled;
    private String name;
    private String url;
    private String adminUser;
    private String adminPassword;

    public KeystoneConfig() {
    }

    /**
     * Copies the five builder values; strings are stored as given with no URL or blank check.
     */
    public KeystoneConfig(Builder builder) {
        this.disabled = builder.disabled;
        this.name = builder.name;
        this.url = builder.url;
        this.adminUser = builder.adminUser;
        this.adminPassword = builder.adminPassword;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAdminUser() {
        return adminUser;
    }

    /**
     * Returns the password exactly as it was passed to the builder.
     */
    public String getAdminPassword() {
        return adminPassword;
    }

    public static class Builder {
        private boolean disabled;
        private String name;
        private String url;
        private String adminUser;
        private String adminPassword;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder adminUser(String adminUser) {
            this.adminUser = adminUser;
            return this;
        }

        public Builder adminPassword(String adminPassword) {
            this.adminPassword = adminPassword;
            return this;
        }

        /**
         * Each call creates a new object; the builder can be reused for variants.
         */
        public KeystoneConfig build() {
            return new KeystoneConfig(this);
        }
    }
}

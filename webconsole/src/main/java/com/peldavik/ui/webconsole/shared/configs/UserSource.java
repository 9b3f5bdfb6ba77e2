package com.peldavik.ui.webconsole.shared.configs;

/**
 * Holds the kinds of user directories.
 */
public class UserSource {

    public enum DirectoryType {
        DATABASE, LDAP, KEYSTONE, OIDC
    }

    private UserSource() {
    }
}

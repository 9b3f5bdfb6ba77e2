package com.peldavik.ui.webconsole.shared.login;

/**
 * Role of a management user, mirroring the cluster's user roles.
 */
public enum UserRole {
    SUPER_USER,
    SUPER_USER_READONLY,
    FILESYSTEM_ADMIN,
    FILESYSTEM_ADMIN_READONLY,
    HARDWARE_OPERATOR,
    UNPRIVILEGED_USER
}

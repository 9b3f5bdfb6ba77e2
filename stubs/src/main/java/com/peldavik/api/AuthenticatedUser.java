/*
 * Stand-in for the cluster's management library, for building and running the console here.
 */
package com.peldavik.api;

import com.peldavik.proto.MGMTAPI;
import com.peldavik.proto.RPC;

import java.io.Serializable;

/**
 * A user the cluster has authenticated: the role the user may act in and the credentials that
 * calls are delegated with.
 */
public class AuthenticatedUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MGMTAPI.UserRole allowedUserRole;
    private final RPC.UserCredentials userCredentials;

    /**
     * @param allowedUserRole null if the user may not act in any role
     */
    public AuthenticatedUser(String username, MGMTAPI.UserRole allowedUserRole) {
        this.allowedUserRole = allowedUserRole;
        RPC.UserCredentials.Builder credentials = RPC.UserCredentials.newBuilder()
                .setUsername(username);
        if (allowedUserRole != null) {
            credentials.setRole(allowedUserRole.name());
        }
        this.userCredentials = credentials.build();
    }

    public MGMTAPI.UserRole getAllowedUserRole() {
        return allowedUserRole;
    }

    public RPC.UserCredentials getUserCredentials() {
        return userCredentials;
    }
}

package com.peldavik.ui.webconsole.server;

import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementSession;

import java.io.Serializable;

/**
 * A logged-in webconsole user, kept in the servlet session under
 * {@link XssuiRemoteServiceServlet#USER_SESSION_ATTR}: the management session every server call
 * goes through, and the user it was authenticated as.
 */
public class UserSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ManagementSession mgmtSession;
    private final AuthenticatedUser authenticatedUser;

    private UserSession(ManagementSession mgmtSession, AuthenticatedUser authenticatedUser) {
        this.mgmtSession = mgmtSession;
        this.authenticatedUser = authenticatedUser;
    }

    public static UserSession create(ManagementSession mgmtSession,
            AuthenticatedUser authenticatedUser) {
        return new UserSession(mgmtSession, authenticatedUser);
    }

    public ManagementSession getMgmtSession() {
        return mgmtSession;
    }

    public AuthenticatedUser getAuthenticatedUser() {
        return authenticatedUser;
    }
}

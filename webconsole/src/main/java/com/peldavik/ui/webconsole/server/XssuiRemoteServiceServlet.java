/*
 * Base class for GWT RPC servlets that keeps per-user state in the HttpSession. The UserSession is
 * stored under USER_SESSION_ATTR, which HttpProxyServlet also reads, and the OAuth state under
 * "oauth_session". Every helper uses getThreadLocalRequest, so it only works while an RPC call is
 * being served on the current thread.
 */
package com.peldavik.ui.webconsole.server;

import com.google.common.base.Strings;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementInterface;
import com.peldavik.api.ManagementSession;
import com.peldavik.ui.webconsole.server.oauth.OAuthSession;
import com.peldavik.ui.webconsole.server.utils.ServerUtils;
import com.peldavik.ui.webconsole.shared.AuthorizationException;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class XssuiRemoteServiceServlet extends RemoteServiceServlet {

	private static final long serialVersionUID = 1L;

	public static final String USER_SESSION_ATTR = "usersession";

	/**
	 * Creates the HTTP session if needed and replaces any UserSession already stored in it.
	 */
	protected UserSession createUserSession(ManagementSession mgmtSession, AuthenticatedUser loggedInUser) {
		UserSession us = UserSession.create(mgmtSession, loggedInUser);
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession session = req.getSession(true);
		session.setAttribute(USER_SESSION_ATTR, us);
		return us;
	}

	/**
	 * Returns null if the context attribute was never set or was removed by
	 * XssServletContextListener on shutdown.
	 */
	protected ManagementInterface getMgmtInterface() {
		return (ManagementInterface) this.getServletContext().getAttribute("PeldavikManagentInterface");
	}

	@Nullable
	protected OAuthSession getOAuthSession() {
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession session = req.getSession(false);
		if(session == null || session.getAttribute("oauth_session") == null)
			return null;

		return (OAuthSession) session.getAttribute("oauth_session");
	}

	protected void invalidateOAuthSession() {
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession session = req.getSession(false);
		if(session != null && session.getAttribute("oauth_session") != null) {
			// Setting an attribute to null removes it, per the Servlet API.
			session.setAttribute("oauth_session", null);
		}
	}

	/**
	 * Throws NOT_LOGGED_IN when there is no session or no stored UserSession, without creating a
	 * session.
	 */
	protected UserSession getUserSession() throws AuthorizationException {
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession session = req.getSession(false);
		if(session == null || session.getAttribute(USER_SESSION_ATTR) == null)
			throw new AuthorizationException(AuthorizationException.AuthorizationErrorType.NOT_LOGGED_IN);

		return (UserSession) session.getAttribute(USER_SESSION_ATTR);
	}

	protected void invalidateSession() {
		HttpServletRequest req = getThreadLocalRequest();
		HttpSession session = req.getSession(false);
		if (session != null) {
			// Invalidation drops every attribute, including both the UserSession and the OAuth
			// session.
			session.invalidate();
		}	
	}

	/**
	 * Prefers the client from X-Forwarded-For, then from the Forwarded header, and finally the
	 * socket peer address.
	 */
	protected String getRemoteIpAddress() {
		HttpServletRequest req = this.getThreadLocalRequest();

		String xForwardedFor = req.getHeader("X-Forwarded-For");
		String ip = ServerUtils.extractClientIpAddressFromXForwardedForHeader(xForwardedFor);

		if (Strings.isNullOrEmpty(ip)) {
			String forwarded = req.getHeader("Forwarded");
			ip = ServerUtils.extractClientIpAddressFromForwardedHeader(forwarded);
		}

		if (Strings.isNullOrEmpty(ip)) {
			ip = req.getRemoteAddr();
		}

		return ip;
	}

}

/*
 * Starts an OpenID Connect authorization code login, unless the HTTP session already holds a
 * "usersession", in which case the browser is simply sent to the site root. Otherwise doGet reads
 * the configuration ID from the query and looks up the matching configuration through the
 * management interface. From it, doGet builds an OAuthSession with fresh state, nonce and scopes,
 * and stores it under "oauth_session" for the redirect endpoint to read later. It then redirects
 * the browser to the provider's authorization endpoint. Setup failures answer 400, while failures
 * in building or sending the redirect remove the stored attribute and answer 500.
 */
package com.peldavik.ui.webconsole.server.oauth;

import com.google.common.base.Strings;
import com.peldavik.api.ManagementInterface;
import com.peldavik.api.ManagementSession;
import com.peldavik.constants.BooleanConstant;
import com.peldavik.foundation.logging.Logging;
import com.peldavik.foundation.pbrpc.client.RpcControl;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.proto.RPC;
import com.peldavik.ui.webconsole.server.XssuiConverter;
import com.peldavik.ui.webconsole.shared.ServletConstants;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;

/**
 * Processes the OpenID Connect provider's authorization code grant flow.
 */
public class AuthorizationCodeServlet extends HttpServlet {

    /**
     * Decides whether a random state value is generated, sent to the provider and later checked;
     * it is read on every request.
     */
    public static final BooleanConstant USE_STATE = new BooleanConstant(
            "webconsole.oauth.useState", true);
    /**
     * Decides whether a random nonce is generated and sent, so the ID token can be tied to this
     * login attempt.
     */
    public static final BooleanConstant USE_NONCE = new BooleanConstant(
            "webconsole.oauth.useNonce", true);

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Strips the request URI from the full URL, leaving only scheme, host and port; for a URL
        // ending in "/x/login" with that URI, the result is the origin alone.
        String baseUrl = request.getRequestURL().toString()
                .replace(request.getRequestURI(), "");
        // Uses getSession(false) so that checking for an existing login does not create a session.
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute("usersession") != null) {
            response.sendRedirect(baseUrl);
            return;
        }

        OAuthSession oauthSession;
        try {
            String oidcId = request.getParameter(ServletConstants.QueryKey.OIDC_ID.getValue());
            if (Strings.isNullOrEmpty(oidcId)) {
                throw new IllegalArgumentException(
                        "Open ID Connect configuration ID parameter is missing from query.");
            }
            MGMTAPI.SystemConfiguration.OpenIdConnectConfig config = retriveOpenIdConfiguration(oidcId);
            if (config == null) {
                throw new IllegalArgumentException(
                        "Open ID Connect configuration could not be found.");
            }
            // request.getSession() creates the session if needed, and its ID binds the
            // OAuthSession so later steps can reject a mismatched session. The final true always
            // adds "openid" to the configured scopes. The redirect URL built here must match the
            // one sent again in the token request.
            OAuthSession.Builder osBuilder = new OAuthSession.Builder(
                    request.getSession().getId(), USE_STATE.get(), USE_NONCE.get(), true)
                            .configId(oidcId)
                            .addAllScopes(config.getClient().getScopeList())
                            .redirectUrl(baseUrl + "/xssui/oauth/redirect")
                            .clientId(config.getClient().getClientId())
                            .clientSecret(config.getClient().getClientSecret());
            // Without provider metadata the builder leaves it null, which validation rejects in
            // the second try block, giving 500 rather than 400.
            if (config.hasProvider()) {
                osBuilder.providerMetadata(
                        XssuiConverter.convertToWebconsole(config.getProvider()));
            }
            oauthSession = osBuilder.build();

            // Must be stored before the redirect, because the redirect endpoint reads it from the
            // session when the provider sends the browser back.
            request.getSession().setAttribute("oauth_session", oauthSession);
        } catch (Exception e) {
            // Any exception here, including a missing or unknown configuration ID, ends the
            // request with 400 and the exception message.
            Logging.logError(this, "OpenID connect authorization request failed.", e);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }

        try {
            sendOpenIdConnectAuthorizationRequest(request, response, oauthSession);
        } catch (Exception e) {
            // Drops the OAuthSession built above so a later request cannot pick up a login attempt
            // whose redirect was never sent.
            HttpSession session2 = request.getSession(false);
            if (session2 != null) {
                session2.removeAttribute("oauth_session");
            }
            Logging.logError(3, this, "OpenID connect authorization request failed.", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Scans the system configuration's OIDC list and returns the first entry whose ID equals
     * oidcId, or null when none matches. It throws if the servlet context lacks the management
     * interface.
     */
    private MGMTAPI.SystemConfiguration.OpenIdConnectConfig retriveOpenIdConfiguration(
            String oidcId) throws IOException {
        ManagementInterface mgmtIface = (ManagementInterface) this.getServletContext()
                .getAttribute("PeldavikManagentInterface");
        if (mgmtIface == null) {
            throw new IllegalArgumentException("Invalid management interface.");
        }
        ManagementSession mgmtImpl = mgmtIface.getImplementation();

        // The RPC runs with delegated "auth_service" super-user credentials, because at this point
        // the caller has no user session. try-with-resources closes the scope on every exit,
        // including the early return inside the loop.
        try (RpcControl.Scope ignore2 = RpcControl
                .withDelegation(RPC.UserCredentials.newBuilder().setUsername("auth_service")
                        .setRole(MGMTAPI.UserRole.SUPER_USER.toString()).build())) {
            Iterator<MGMTAPI.SystemConfiguration.OpenIdConnectConfig> iter = mgmtImpl
                    .getConfigurations(MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION, null)
                    .getSystemConfiguration().getOidcList().iterator();
            while (iter.hasNext()) {
                MGMTAPI.SystemConfiguration.OpenIdConnectConfig config = iter.next();
                if (config.getId().equals(oidcId)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Re-checks that the OAuthSession belongs to the current HTTP session and validates its
     * fields. It then has Oltu encode client ID, redirect URI, response type "code", scope and,
     * when present, state and nonce as a query string on the authorization endpoint, and answers
     * with a redirect to that URI.
     */
    private static void sendOpenIdConnectAuthorizationRequest(final HttpServletRequest request,
            final HttpServletResponse response, final OAuthSession session) throws Exception {
        if (session == null || !session.isSameSession(request.getSession().getId())) {
            throw new IllegalStateException("Invalid session.");
        }

        validateOpenIdAuthorizationRequestParameters(session);
        OAuthClientRequest.AuthenticationRequestBuilder oAuthRequestBuilder = OAuthClientRequest
                .authorizationLocation(session.getProviderMetadata().getAuthorizationEndpoint())
                .setClientId(session.getClientId()).setRedirectURI(session.getRedirectUrl())
                .setResponseType(AuthorizationResponseType.CODE.getValue())
                .setScope(session.getScope());
        // State and nonce are null when USE_STATE or USE_NONCE is off, and are then left out of
        // the request.
        if (!Strings.isNullOrEmpty(session.getState())) {
            oAuthRequestBuilder.setState(session.getState());
        }
        if (!Strings.isNullOrEmpty(session.getNonce())) {
            oAuthRequestBuilder.setParameter("nonce", session.getNonce());
        }
        OAuthClientRequest oAuthRequest = oAuthRequestBuilder.buildQueryMessage();

        response.sendRedirect(oAuthRequest.getLocationUri());
    }

    /**
     * Each check throws IllegalArgumentException, which the caller turns into a 500 response.
     */
    private static void validateOpenIdAuthorizationRequestParameters(final OAuthSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Invalid session.");
        }
        if (session.getProviderMetadata() == null) {
            throw new IllegalArgumentException(
                    "OpenID connect authorization request: could not find any metadata of the OpenID Connect provider.");
        }
        if (Strings.isNullOrEmpty(session.getProviderMetadata().getAuthorizationEndpoint())) {
            throw new IllegalArgumentException(
                    "OpenID connect authorization request must have an authorization endpoint.");
        }
        if (Strings.isNullOrEmpty(session.getRedirectUrl())) {
            throw new IllegalArgumentException(
                    "OpenID connect authorization request must have a redirection endpoint.");
        }
        if (Strings.isNullOrEmpty(session.getClientId())) {
            throw new IllegalArgumentException(
                    "OpenID connect authorization request must have a client identifier.");
        }
        // The scope is the space-joined string built by OAuthSession, so this checks the whole
        // string for "openid".
        if (Strings.isNullOrEmpty(session.getScope())
                || !session.getScope().contains("openid")) {
            throw new IllegalArgumentException(
                    "OpenID connect authorization request must include \"openid\" scope value.");
        }
    }
}

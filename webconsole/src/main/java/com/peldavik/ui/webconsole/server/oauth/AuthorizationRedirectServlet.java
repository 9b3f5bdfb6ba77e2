/*
 * Serves as the endpoint the provider redirects to after the user signs in, finishing the login
 * with the OAuthSession stored by the authorization servlet. doGet checks that the session and
 * state match, then exchanges the code for tokens with the client credentials. Next it parses the
 * ID token, validates it against the provider metadata, client ID and nonce, and checks the access
 * token's at_hash when present. Finally it fetches userinfo with the access token, keeps the body
 * on the OAuthSession and redirects to the site root. Each stage depends on the values from the
 * one before, and every failure goes through handleException.
 */
package com.peldavik.ui.webconsole.server.oauth;

import com.google.common.base.Strings;
import com.peldavik.common.authorization.jwt.JsonWebToken;
import com.peldavik.foundation.logging.Logging;
import com.peldavik.ui.webconsole.server.oauth.tokens.AccessTokenValidator;
import com.peldavik.ui.webconsole.server.oauth.tokens.OIDCTokenValidator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthAuthzResponse;
import org.apache.oltu.oauth2.client.response.OAuthResourceResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * Redirect endpoint for OpenID Connect provider's authorization code grant flow.
 *
 */
public class AuthorizationRedirectServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        // Stays null when there is no HTTP session or no stored attribute;
        // handleAuthorizationResponse then throws, so the response is 401.
        OAuthSession session = null;
        HttpSession session2 = request.getSession(false);
        if (session2 != null && session2.getAttribute("oauth_session") != null) {
            session = (OAuthSession) session2.getAttribute("oauth_session");
        }

        String serviceAuthorizationCode;
        try {
            serviceAuthorizationCode = handleAuthorizationResponse(request, response, session);
        } catch (Exception e) {
            handleException(request, response, 3,
                    "Failed to get OpenID Connect authorization response.",
                    e);
            return;
        }

        String accessToken;
        String idToken;
        try {
            // requestIdToken also validates the token response before returning it, so both token
            // values come from a checked response.
            OIDCAccessTokenResponse oidcResponse = requestIdToken(request, serviceAuthorizationCode, session);
            accessToken = oidcResponse.getAccessToken();
            idToken = oidcResponse.getIdToken();
        } catch (Exception e) {
            handleException(request, response, 3, "Failed to get OpenID Connect token.", e);
            return;
        }

        JsonWebToken jwt;
        try {
            jwt = JsonWebToken.parse(idToken);
        } catch (Exception e) {
            handleException(request, response, 3,
                    "ID token parse failure. Check service logs for details.", e);
            return;
        }

        try {
            // The nonce passed here is the one sent in the authorization request, which ties the
            // ID token to this login attempt.
            OIDCTokenValidator oidcTokenValidator = new OIDCTokenValidator(
                    session.getProviderMetadata(), session.getClientId(), session.getNonce());
            oidcTokenValidator.validate(jwt);
            // Compares the access token with the ID token's at_hash claim when that claim exists,
            // binding the two tokens together.
            AccessTokenValidator.validateAtHashIfExist(accessToken, jwt);
        } catch (Exception e) {
            handleException(request, response, 3, "ID token validation failure.", e);
            return;
        }

        String userResourceResponseJson;
        try {
            OAuthResourceResponse resourceResponse = requestResources(request, accessToken, session);
            userResourceResponseJson = resourceResponse.getBody();
        } catch (Exception e) {
            handleException(request, response, 3, "Failed to get OpenID Connect resources.", e);
            return;
        }
        // Keeps the raw userinfo JSON on the OAuthSession taken from the HTTP session.
        session.setUserResourceResponseJson(userResourceResponseJson);

        // Uses the same origin-only URL as the authorization servlet: the request URI is removed
        // from the full URL.
        response.sendRedirect(
                request.getRequestURL().toString().replace(request.getRequestURI(), ""));
    }

    /**
     * Handles every failure the same way. It first removes the stored OAuthSession, so a new login
     * must start over at the authorization servlet. It then logs the error and answers 401 with
     * the exception message.
     */
    private void handleException(final HttpServletRequest request,
            final HttpServletResponse response, final int returnCode, final String logmsg,
            final Exception e) throws IOException {
        invalidateSession(request);
        Logging.logError(3, this, logmsg, e);
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
    }

    private static void invalidateSession(final HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute("oauth_session");
        }
    }

    /**
     * Rejects a missing or foreign OAuthSession, then has Oltu read the code response from the
     * query parameters. If Oltu cannot form a code response it throws, which lands in doGet's
     * first catch.
     */
    private static String handleAuthorizationResponse(final HttpServletRequest request,
            final HttpServletResponse response, final OAuthSession session) throws Exception {
        if (session == null || !session.isSameSession(request.getSession().getId())) {
            throw new IllegalStateException("Invalid session.");
        }

        OAuthAuthzResponse authzResponse = OAuthAuthzResponse.oauthCodeAuthzResponse(request);
        // With state enabled, the returned value must equal the generated one; with it disabled,
        // the provider must return no state.
        if (!session.verifyState(authzResponse.getState())) {
            throw new IllegalStateException("Session does not correspond to the requested state.");
        }
        return authzResponse.getCode();
    }

    /**
     * Requires a non-empty code and a matching session, then validates the session fields. It
     * sends grant type, code, redirect URI, client ID and secret form-encoded in the body to the
     * token endpoint over URLConnectionClient. Oltu parses the reply into OIDCAccessTokenResponse,
     * which is then checked.
     */
    private static OIDCAccessTokenResponse requestIdToken(final HttpServletRequest request,
            final String authorizationCode, final OAuthSession session) throws Exception {

        if (Strings.isNullOrEmpty(authorizationCode)) {
            throw new IllegalArgumentException("Invalid authorization code.");
        }

        if (session == null || !session.isSameSession(request.getSession().getId())) {
            throw new IllegalStateException("Invalid session.");
        }

        validateOAuthSessionParametersForOpenIdTokenRequest(session);
        OAuthClientRequest.TokenRequestBuilder oAuthRequestBuilder = OAuthClientRequest
                .tokenLocation(session.getProviderMetadata().getTokenEndpoint())
                .setGrantType(GrantType.AUTHORIZATION_CODE).setCode(authorizationCode)
                .setRedirectURI(session.getRedirectUrl()).setClientId(session.getClientId())
                .setClientSecret(session.getClientSecret());
        OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
        OIDCAccessTokenResponse oAuthResponse = oAuthClient
                .accessToken(oAuthRequestBuilder.buildBodyMessage(), OIDCAccessTokenResponse.class);

        validateOIDCAccessTokenResponseParameters(oAuthResponse, session);
        return oAuthResponse;
    }

    /**
     * Covers the fields the token request needs beyond the authorization request, notably the
     * token endpoint and client secret.
     */
    private static void validateOAuthSessionParametersForOpenIdTokenRequest(
            final OAuthSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Invalid session.");
        }
        if (session.getProviderMetadata() == null) {
            throw new IllegalArgumentException(
                    "OpenID connect token request: could not find any metadata of the OpenID Connect provider.");
        }
        if (Strings.isNullOrEmpty(session.getProviderMetadata().getTokenEndpoint())) {
            throw new IllegalArgumentException("OpenID token request must have a token endpoint.");
        }
        if (Strings.isNullOrEmpty(session.getRedirectUrl())) {
            throw new IllegalArgumentException(
                    "OpenID token request must have a redirection endpoint.");
        }
        if (Strings.isNullOrEmpty(session.getClientId())) {
            throw new IllegalArgumentException(
                    "OpenID token request must provide a client identifier.");
        }
        if (Strings.isNullOrEmpty(session.getClientSecret())) {
            throw new IllegalArgumentException(
                    "OpenID token request must provide a client secret.");
        }
    }

    /**
     * After the null checks, the remaining checks belong to the response's own validate, which may
     * throw OAuthProblemException.
     */
    private static void validateOIDCAccessTokenResponseParameters(
            final OIDCAccessTokenResponse response, final OAuthSession session)
            throws OAuthProblemException {
        if (session == null) {
            throw new IllegalArgumentException("Invalid session.");
        }
        if (response == null) {
            throw new IllegalArgumentException("Open ID token response must not be null.");
        }

        response.validate();
    }

    /**
     * Checks the session, userinfo endpoint and access token. It then sends the token as a bearer
     * Authorization header in a GET to the userinfo endpoint and returns Oltu's resource response.
     */
    private static OAuthResourceResponse requestResources(final HttpServletRequest request,
            final String accessToken, final OAuthSession session) throws Exception {
        if (session == null || !session.isSameSession(request.getSession().getId())) {
            throw new IllegalStateException("Invalid session.");
        }
        if (session.getProviderMetadata() == null) {
            throw new IllegalArgumentException(
                    "OpenID userinfo request: could not find any metadata of the OpenID Connect provider.");
        }
        if (Strings.isNullOrEmpty(session.getProviderMetadata().getUserinfoEndpoint())) {
            throw new IllegalArgumentException(
                    "OpenID userinfo request must have a userinfo endpoint.");
        }
        if (Strings.isNullOrEmpty(accessToken)) {
            throw new IllegalArgumentException("OpenID userinfo request must have an access token.");
        }
        OAuthClientRequest bearerClientRequest = new OAuthBearerClientRequest(
                session.getProviderMetadata().getUserinfoEndpoint()).setAccessToken(accessToken)
                        .buildHeaderMessage();
        OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
        return oAuthClient.resource(bearerClientRequest, "GET", OAuthResourceResponse.class);
    }
}

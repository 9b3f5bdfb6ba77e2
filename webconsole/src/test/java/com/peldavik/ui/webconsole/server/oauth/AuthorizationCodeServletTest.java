/*
 * Tests the sign-in start endpoint under /xssui/oauth/code against a console configured with two
 * OIDC entries: "sso" has an authorization endpoint and client settings, and "no-provider" has
 * only a client. One server is built before all tests and closed after them, so the tests share
 * it. The tests check three things: an anonymous request is redirected to the provider with the
 * query the flow needs, a request carrying a session from server.login goes straight back to the
 * console base, and missing, unknown or providerless ids get error statuses.
 */
package com.peldavik.ui.webconsole.server.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.server.ConsoleServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthorizationCodeServletTest {

    private static ConsoleServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The authorization endpoint is port 9 on the loopback; the tests only read the redirect's
        // Location and never follow it, so nothing has to listen there.
        server = new ConsoleServer("system_configuration {"
                + " oidc { id: \"sso\" provider { authorization_endpoint: \"http://127.0.0.1:9/authorize\" }"
                + "  client { client_id: \"console\" client_secret: \"s\" scope: \"email\" } }"
                + " oidc { id: \"no-provider\" client { client_id: \"console\" } } }");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Test
    public void redirectsToProviderWithStateAndNonce() throws Exception {
        ConsoleServer.Response response = server.get("/xssui/oauth/code?oidcid=sso", null);
        assertEquals(302, response.status);
        // Location is URL-decoded first, so redirect_uri and the space-separated scope can be
        // matched as plain text whether the spaces came encoded as + or %20.
        String location = URLDecoder.decode(response.header("Location"), StandardCharsets.UTF_8.name());
        assertTrue(location, location.startsWith("http://127.0.0.1:9/authorize?"));
        // The scope check accepts openid and email in either order, so openid is expected
        // alongside the configured "email". State and nonce must each be 32 lowercase hex digits,
        // the length 16 bytes give in hex.
        assertTrue(location, location.contains("response_type=code") && location.contains("client_id=console")
                && location.contains("redirect_uri=" + server.base + "/xssui/oauth/redirect")
                && location.matches(".*scope=(openid email|email openid).*")
                && location.matches(".*state=[0-9a-f]{32}.*") && location.matches(".*nonce=[0-9a-f]{32}.*"));
    }

    @Test
    public void loggedInUserGoesToConsole() throws Exception {
        ConsoleServer.Response response = server.get("/xssui/oauth/code?oidcid=sso", server.login(MGMTAPI.UserRole.SUPER_USER));
        assertEquals(302, response.status);
        assertEquals(server.base, response.header("Location"));
    }

    @Test
    public void errorAnswers() throws Exception {
        // A missing or unknown oidcid is the caller's error (400), while a known entry whose
        // configuration lacks a provider is answered with 500.
        assertEquals(400, server.get("/xssui/oauth/code", null).status);
        assertEquals(400, server.get("/xssui/oauth/code?oidcid=unknown", null).status);
        assertEquals(500, server.get("/xssui/oauth/code?oidcid=no-provider", null).status);
    }
}

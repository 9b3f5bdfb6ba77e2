/*
 * Drives the OpenID Connect callback end to end. A JDK HttpServer on a free loopback port plays
 * the provider, serving token, userinfo and JWKS endpoints backed by a freshly generated RSA key
 * pair, and the console is configured with those URLs. Each test calls signIn, which starts a flow
 * on the console, builds the ID token that /token will hand out next and calls the redirect
 * endpoint with the cookie and state from the start. The static idToken and userinfoAuthorization
 * fields pass data between the test thread and the provider's handlers, so each sign-in must
 * finish before the next one overwrites idToken.
 */
package com.peldavik.ui.webconsole.server.oauth;

import static org.junit.Assert.assertEquals;

import com.peldavik.ui.webconsole.server.ConsoleServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OpenID Connect callback against a provider that the test serves on the loopback and whose
 * next ID token each test shapes.
 */
public class AuthorizationRedirectServletTest {

    /**
     * URL-safe base64 without padding is the encoding that JWT segments and JWK numbers use.
     */
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();
    private static HttpServer provider;
    private static ConsoleServer server;
    private static KeyPair keys;
    private static String issuer;
    private static Map<String, Object> claims;
    /**
     * Set by signIn just before the callback and read by the /token handler when the console
     * exchanges the code.
     */
    private static String idToken;
    /**
     * Recorded by /userinfo so a test can check which credentials the console sent there.
     */
    private static String userinfoAuthorization;

    @BeforeClass
    public static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Port 0 lets the system choose a free port, so the issuer URL can only be built from the
        // bound address after create.
        provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        issuer = "http://127.0.0.1:" + provider.getAddress().getPort();
        provider.createContext("/token", exchange -> respond(exchange, new JSONObject()
                .put("access_token", "at-1").put("token_type", "Bearer").put("id_token", idToken).toString()));
        provider.createContext("/userinfo", exchange -> {
            userinfoAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            respond(exchange, "{\"sub\":\"tester\"}");
        });
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        // Publishes the public key as one JWK under kid "k1", the same kid the token header names.
        // Modulus and exponent are big-endian bytes in URL-safe base64.
        provider.createContext("/jwks", exchange -> respond(exchange, "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"k1\",\"n\":\""
                + BASE64URL.encodeToString(key.getModulus().toByteArray()) + "\",\"e\":\""
                + BASE64URL.encodeToString(key.getPublicExponent().toByteArray()) + "\"}]}"));
        // Started before the console is built, so any request the console makes to these URLs from
        // then on gets an answer.
        provider.start();
        // The configured issuer must equal the iss claim that signIn writes, and client_id
        // "console" is the audience it puts in aud.
        server = new ConsoleServer("system_configuration { oidc { id: \"sso\" provider { issuer: \"" + issuer
                + "\" authorization_endpoint: \"" + issuer + "/authorize\" token_endpoint: \"" + issuer
                + "/token\" userinfo_endpoint: \"" + issuer + "/userinfo\" jwks_uri: \"" + issuer + "/jwks\" }"
                + " client { client_id: \"console\" client_secret: \"secret\" } } }");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        // A delay of 0 stops the provider without waiting for open exchanges.
        provider.stop(0);
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length passed is the UTF-8 byte count rather than the string length, so the declared
        // size matches what is written.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Starts a sign-in, lets the provider issue an ID token with the claims as changed by the
     * given step (and a wrong signature if asked), and calls the servlet back with the code and
     * the state.
     */
    private static ConsoleServer.Response signIn(Consumer<Map<String, Object>> changeClaims) throws Exception {
        return signIn(changeClaims, false);
    }

    /**
     * The claims start out valid and changeClaims runs only afterwards, so a test can break
     * exactly one check and leave every other claim passing.
     */
    private static ConsoleServer.Response signIn(Consumer<Map<String, Object>> changeClaims, boolean forgeSignature)
            throws Exception {
        ConsoleServer.Response start = server.get("/xssui/oauth/code?oidcid=sso", null);
        // Only the name=value part before the first ';' is kept, dropping the cookie attributes,
        // because that is what a client sends back. The flow's state is bound to this cookie.
        String cookie = start.header("Set-Cookie").split(";")[0];
        String state = parameter(start.header("Location"), "state");
        claims = new HashMap<>();
        claims.put("iss", issuer);
        claims.put("aud", "console");
        // exp is in whole seconds, for example 5000 ms / 1000 = 5, plus 60 gives 65, one minute
        // ahead.
        claims.put("exp", System.currentTimeMillis() / 1000 + 60);
        claims.put("nonce", parameter(start.header("Location"), "nonce"));
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("at-1".getBytes(StandardCharsets.US_ASCII));
        // at_hash is the left half of the SHA-256 digest of the access token "at-1" (16 of 32
        // bytes), matching the access_token that /token returns.
        claims.put("at_hash", BASE64URL.encodeToString(Arrays.copyOf(hash, 16)));
        changeClaims.accept(claims);
        String input = BASE64URL.encodeToString("{\"alg\":\"RS256\",\"kid\":\"k1\"}".getBytes(StandardCharsets.UTF_8))
                + "." + BASE64URL.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        // With forgeSignature the signature covers input plus "x" while the token carries the
        // unchanged input, so it cannot verify against the published key.
        signer.update((forgeSignature ? input + "x" : input).getBytes(StandardCharsets.US_ASCII));
        idToken = input + "." + BASE64URL.encodeToString(signer.sign());
        // The code "c1" is fixed because the /token handler ignores the request and returns
        // whatever idToken currently holds.
        return server.get("/xssui/oauth/redirect?code=c1&state=" + state, cookie);
    }

    private static String parameter(String url, String name) {
        // The name is only matched right after ? or &, and the value is taken up to the next &
        // still URL-encoded. The result is null when the parameter is absent.
        Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Test
    public void signInEndsOnTheConsole() throws Exception {
        ConsoleServer.Response response = signIn(c -> { });
        // The body is the assertion message, so a failed sign-in shows the console's error text.
        assertEquals(response.body, 302, response.status);
        assertEquals(server.base, response.header("Location"));
        // Confirms that userinfo was called with the token_type and access_token from the token
        // response.
        assertEquals("Bearer at-1", userinfoAuthorization);
    }

    @Test
    public void idTokenIsChecked() throws Exception {
        // Each call breaks one check and must get 401: a foreign issuer, an audience without
        // "console", an expiry one second past, a nonce not issued by the flow, a wrong at_hash,
        // and a bad signature.
        assertEquals(401, signIn(c -> c.put("iss", "http://elsewhere")).status);
        assertEquals(401, signIn(c -> c.put("aud", new String[] {"other"})).status);
        assertEquals(401, signIn(c -> c.put("exp", System.currentTimeMillis() / 1000 - 1)).status);
        assertEquals(401, signIn(c -> c.put("nonce", "replayed")).status);
        assertEquals(401, signIn(c -> c.put("at_hash", "AAAA")).status);
        assertEquals(401, signIn(c -> { }, true).status);
        // An audience array is accepted when it contains "console" among others, and a token
        // without at_hash still passes.
        assertEquals(302, signIn(c -> c.put("aud", new String[] {"other", "console"})).status);
        assertEquals(302, signIn(c -> c.remove("at_hash")).status);
    }

    @Test
    public void errorAnswers() throws Exception {
        // A callback without the flow cookie is rejected even before the state is compared.
        assertEquals(401, server.get("/xssui/oauth/redirect?code=c1&state=s", null).status);
        ConsoleServer.Response start = server.get("/xssui/oauth/code?oidcid=sso", null);
        String cookie = start.header("Set-Cookie").split(";")[0];
        String state = parameter(start.header("Location"), "state");
        assertEquals(401, server.get("/xssui/oauth/redirect?code=c1&state=forged", cookie).status);
        // the failed callback dropped the flow, so its state cannot be used any more
        assertEquals(401, server.get("/xssui/oauth/redirect?code=c1&state=" + state, cookie).status);
    }
}

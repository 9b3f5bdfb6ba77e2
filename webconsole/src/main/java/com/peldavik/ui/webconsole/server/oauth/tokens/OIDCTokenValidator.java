/*
 * Checks an ID token against one provider, client id and request nonce, which the constructor
 * fixes for the validator's lifetime. validate runs its checks in a fixed order: issuer, audience,
 * expiry, nonce, then signature. The first failed check throws IllegalArgumentException, and a
 * normal return means every check that applied passed. Only the signature check calls fetchKey,
 * which downloads the provider's key set and builds an RSA public key from it.
 */
package com.peldavik.ui.webconsole.server.oauth.tokens;

import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.peldavik.common.authorization.jwt.JsonWebToken;
import com.peldavik.ui.webconsole.shared.configs.oidc.OidcProvider;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validates an ID token of the OpenID Connect authorization code flow (OpenID Connect Core
 * 3.1.3.7): the issuer, the audience, the expiry, the nonce and, when the provider publishes its
 * keys, the signature.
 */
public class OIDCTokenValidator {

    private final OidcProvider provider;
    private final String clientId;
    private final String nonce;

    /**
     * @param nonce the nonce sent in the authorization request; null when none was sent
     */
    public OIDCTokenValidator(OidcProvider provider, String clientId, String nonce) {
        this.provider = provider;
        this.clientId = clientId;
        this.nonce = nonce;
    }

    public void validate(JsonWebToken idToken) throws Exception {
        // The issuer check is skipped when the provider has no issuer configured (null or empty);
        // otherwise equality must be exact, so a token without an iss claim fails.
        if (!Strings.isNullOrEmpty(provider.getIssuer())
                && !provider.getIssuer().equals(idToken.getStringClaim("iss"))) {
            throw new IllegalArgumentException("ID token issued by "
                    + idToken.getStringClaim("iss") + ", not by " + provider.getIssuer());
        }
        // The client id only has to be one of the audiences, so a token that also names other
        // audiences still passes.
        if (!idToken.getAudience().contains(clientId)) {
            throw new IllegalArgumentException("ID token is not meant for client " + clientId);
        }
        // exp is read as seconds since the epoch and scaled to milliseconds, so exp 100 becomes
        // 100000 ms. A token is rejected once that value is at or before the current time, and
        // also when the claim is missing or not a number.
        Object exp = idToken.getClaim("exp");
        if (!(exp instanceof Number)
                || ((Number) exp).longValue() * 1000 <= System.currentTimeMillis()) {
            throw new IllegalArgumentException("ID token has expired or has no expiry.");
        }
        // A null nonce skips this check; a set nonce rejects tokens whose nonce claim is missing
        // or different.
        if (nonce != null && !nonce.equals(idToken.getStringClaim("nonce"))) {
            throw new IllegalArgumentException("ID token nonce does not match the request.");
        }
        // The signature is checked only when a key set URI is configured; a token whose header has
        // no kid is checked against the first RSA key.
        if (!Strings.isNullOrEmpty(provider.getJwksUri())
                && !idToken.verifySignature(fetchKey(idToken.getHeader("kid")))) {
            throw new IllegalArgumentException("ID token signature is invalid.");
        }
    }

    /**
     * @return the provider's RSA key with the given id, or its first RSA key when the token names
     *         none
     */
    private PublicKey fetchKey(String keyId) throws Exception {
        String jwks;
        // The key set is fetched again on every call, and try-with-resources closes the stream
        // even when reading fails.
        try (Reader reader = new InputStreamReader(new URL(provider.getJwksUri()).openStream(),
                StandardCharsets.UTF_8)) {
            jwks = CharStreams.toString(reader);
        }
        JSONArray keys = new JSONObject(jwks).getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            // Keys of other types are skipped, and the first RSA key whose kid matches wins.
            if ("RSA".equals(key.optString("kty"))
                    && (keyId == null || keyId.equals(key.optString("kid")))) {
                Base64.Decoder decoder = Base64.getUrlDecoder();
                // The modulus n and exponent e are base64url strings; BigInteger(1, ...) reads the
                // bytes as an unsigned magnitude, so a leading high bit cannot make either value
                // negative.
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, decoder.decode(key.getString("n"))),
                        new BigInteger(1, decoder.decode(key.getString("e")))));
            }
        }
        throw new IllegalArgumentException("The provider publishes no RSA key " + keyId);
    }
}

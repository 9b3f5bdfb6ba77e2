/*
 * Stand-in for the cluster's JWT class, for building and running the console here. It parses a
 * compact JWS (base64url header.payload.signature, JSON) and checks its RSA signature.
 */
package com.peldavik.common.authorization.jwt;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A JSON Web Token in JWS compact serialization: its header, its claims and its signature.
 */
public class JsonWebToken {

    private final Map<String, Object> header;
    private final Map<String, Object> claims;
    private final String signingInput;
    private final byte[] signature;

    private JsonWebToken(Map<String, Object> header, Map<String, Object> claims,
            String signingInput, byte[] signature) {
        this.header = header;
        this.claims = claims;
        this.signingInput = signingInput;
        this.signature = signature;
    }

    /**
     * @throws IllegalArgumentException if the token is not a compact JWS with JSON objects as
     *         header and payload
     */
    @SuppressWarnings("unchecked")
    public static JsonWebToken parse(String token) {
        if (token == null) {
            throw new IllegalArgumentException("No token given.");
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("A JWS has three parts, found " + parts.length);
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        Gson gson = new Gson();
        Map<String, Object> header = gson.fromJson(
                new String(decoder.decode(parts[0]), StandardCharsets.UTF_8), Map.class);
        Map<String, Object> claims = gson.fromJson(
                new String(decoder.decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        if (header == null || claims == null) {
            throw new IllegalArgumentException("Empty JWS header or payload.");
        }
        return new JsonWebToken(header, claims, parts[0] + "." + parts[1],
                decoder.decode(parts[2]));
    }

    public String getHeader(String name) {
        Object value = header.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * @return the claim as read from JSON: a String, Double, Boolean, List or Map; null if absent
     */
    public Object getClaim(String name) {
        return claims.get(name);
    }

    public String getStringClaim(String name) {
        Object value = claims.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * @return the "aud" claim, which may be a single string or an array, as a list
     */
    @SuppressWarnings("unchecked")
    public List<String> getAudience() {
        Object aud = claims.get("aud");
        if (aud instanceof List) {
            return (List<String>) aud;
        }
        return aud == null ? Collections.<String>emptyList()
                : Collections.singletonList(aud.toString());
    }

    /**
     * Checks the signature for the header's "alg", RS256, RS384 or RS512, with the signer's RSA
     * public key. Any other algorithm, "none" included, fails.
     */
    public boolean verifySignature(PublicKey key) throws GeneralSecurityException {
        String alg = String.valueOf(getHeader("alg"));
        if (!alg.matches("RS(256|384|512)")) {
            return false;
        }
        Signature verifier = Signature.getInstance("SHA" + alg.substring(2) + "withRSA");
        verifier.initVerify(key);
        verifier.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return verifier.verify(signature);
    }
}

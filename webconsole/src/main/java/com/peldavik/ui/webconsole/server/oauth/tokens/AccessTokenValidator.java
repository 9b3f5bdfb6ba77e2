package com.peldavik.ui.webconsole.server.oauth.tokens;

import com.peldavik.common.authorization.jwt.JsonWebToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * Checks an access token against the ID token issued with it.
 */
public class AccessTokenValidator {

    private AccessTokenValidator() {
    }

    /**
     * The ID token's "at_hash", when present, must be the base64url encoding of the left half of
     * the SHA-256 hash of the access token (OpenID Connect Core 3.1.3.6).
     */
    public static void validateAtHashIfExist(String accessToken, JsonWebToken idToken)
            throws Exception {
        String atHash = idToken.getStringClaim("at_hash");
        if (atHash == null) {
            return;
        }
        if (accessToken == null) {
            throw new IllegalArgumentException(
                    "The ID token has an at_hash but there is no access token.");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(accessToken.getBytes(StandardCharsets.US_ASCII));
        String expected = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(Arrays.copyOf(hash, hash.length / 2));
        if (!expected.equals(atHash)) {
            throw new IllegalArgumentException(
                    "The access token does not match the ID token's at_hash.");
        }
    }
}

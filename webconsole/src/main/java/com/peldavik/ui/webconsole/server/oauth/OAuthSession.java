/*
 * Holds the parameters of one login attempt, bound to the ID of the HTTP session it was created
 * for. The Builder generates state and nonce, and gathers scopes into a set. The constructor
 * copies these values and joins the scopes with spaces into the single scope string both servlets
 * send and check. After construction, only the userinfo JSON can change, set once the login
 * completes.
 */
package com.peldavik.ui.webconsole.server.oauth;

import com.google.common.base.Joiner;
import com.peldavik.ui.webconsole.shared.configs.oidc.OidcProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stores all the details of the Oauth2.0 request parameters in the server's session.
 */
public class OAuthSession {

    public static class Builder {

        private String sessionId;
        private String configId;
        private String state;
        private String nonce;
        private Set<String> scopes;
        private String redirectUrl;
        private String clientId;
        private String clientSecret;
        private OidcProvider providerMetadata;

        /**
         * State and nonce come from random UUIDs with hyphens removed, which leaves 32 hex
         * characters; each disabled flag leaves its value null. addOpenIdScope seeds the set with
         * "openid".
         */
        public Builder(final String sessionId, final boolean useState, final boolean useNonce,
                final boolean addOpenIdScope) {
            this.sessionId = sessionId;
            if (useState) {
                this.state = UUID.randomUUID().toString().replaceAll("-", "");
            }
            if (useNonce) {
                this.nonce = UUID.randomUUID().toString().replaceAll("-", "");
            }
            if (addOpenIdScope) {
                this.scopes = new HashSet<String>();
                this.scopes.add("openid");
            }
        }

        public Builder configId(final String configId) {
            this.configId = configId;
            return this;
        }

        public Builder redirectUrl(final String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder providerMetadata(final OidcProvider providerMetadata) {
            this.providerMetadata = providerMetadata;
            return this;
        }

        public Builder clientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(final String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        /**
         * A null list is ignored. Because scopes is a set, "openid" coming from the configuration
         * is not duplicated, and the order of entries is not fixed.
         */
        public Builder addAllScopes(final List<String> scopes) {
            if (scopes == null) {
                return this;
            }

            if (this.scopes == null) {
                this.scopes = new HashSet<String>();
            }
            this.scopes.addAll(scopes);
            return this;
        }

        public OAuthSession build() {
            return new OAuthSession(this);
        }
    }

    private String sessionId;
    private String configId;
    private String state;
    private String scope;
    private String nonce;
    private String redirectUrl;
    private String clientId;
    private String clientSecret;
    private OidcProvider providerMetadata;
    private String userResourceResponseJson;

    /**
     * Joins the scopes, so {"openid","email"} becomes "openid email" or "email openid". skipNulls
     * drops null entries. An empty or absent set leaves scope null, which the validators reject.
     */
    public OAuthSession(final Builder builder) {
        this.sessionId = builder.sessionId;
        this.configId = builder.configId;
        this.state = builder.state;
        this.nonce = builder.nonce;
        this.redirectUrl = builder.redirectUrl;
        this.providerMetadata = builder.providerMetadata;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;

        if (builder.scopes != null && !builder.scopes.isEmpty()) {
            this.scope = Joiner.on(" ").skipNulls().join(builder.scopes);
        }
    }

    /**
     * Compares the stored HTTP session ID with the current one; a mismatch means this OAuthSession
     * was created in another session.
     */
    public boolean isSameSession(final String sessionId) {
        return this.sessionId.equals(sessionId);
    }

    public String getConfigId() {
        return this.configId;
    }

    public String getState() {
        return this.state;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    public String getScope() {
        return this.scope;
    }

    public OidcProvider getProviderMetadata() {
        return this.providerMetadata;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    /**
     * When no state was generated, only an absent returned state passes; otherwise the returned
     * value must match exactly.
     */
    public boolean verifyState(final String stateReceived) {
        if (this.state == null) {
            return stateReceived == null;
        } else {
            return this.state.equals(stateReceived);
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getUserResourceResponseJson() {
        return this.userResourceResponseJson;
    }

    /**
     * Set by the redirect servlet after a successful userinfo request, with the raw response body.
     */
    public void setUserResourceResponseJson(final String userResourceResponseJson) {
        this.userResourceResponseJson = userResourceResponseJson;
    }
}

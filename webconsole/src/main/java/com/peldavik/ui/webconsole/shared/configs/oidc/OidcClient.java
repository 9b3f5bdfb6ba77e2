/*
 * Carries the client identifier, client secret and scope list for one OpenID Connect registration
 * as a serializable value. Values enter only through the chained Builder, whose build hands itself
 * to the constructor, or stay null after the no-argument constructor; there are no setters.
 */
package com.peldavik.ui.webconsole.shared.configs.oidc;

import java.io.Serializable;
import java.util.List;

/**
 * The console's registration at an OpenID Connect provider.
 */
public class OidcClient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;
    private String clientSecret;
    private List<String> scopes;

    public OidcClient() {
    }

    /**
     * Stores the builder's scope list by reference, so later changes to that list show through
     * getScopes.
     */
    public OidcClient(Builder builder) {
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.scopes = builder.scopes;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public static class Builder {
        private String clientId;
        private String clientSecret;
        private List<String> scopes;

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder scopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public OidcClient build() {
            return new OidcClient(this);
        }
    }
}

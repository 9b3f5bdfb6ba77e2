/*
 * Holds the five provider settings as plain strings: the issuer, the authorization, token and
 * userinfo endpoints, and the key set location. They are filled by chaining the Builder and
 * calling build, which passes the builder to the constructor. Nothing here checks that a value is
 * present or well formed, so an unset one reads back as null.
 */
package com.peldavik.ui.webconsole.shared.configs.oidc;

import java.io.Serializable;

/**
 * Endpoints and keys of an OpenID Connect provider, enough to run the
 * authorization code flow and to check its ID tokens.
 */
public class OidcProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private String issuer;
    private String authorizationEndpoint;
    private String tokenEndpoint;
    private String userinfoEndpoint;
    private String jwksUri;

    public OidcProvider() {
    }

    /**
     * Reads the builder's fields at the moment build runs, so one builder can be changed and built
     * again to produce a second, independent provider.
     */
    public OidcProvider(Builder builder) {
        this.issuer = builder.issuer;
        this.authorizationEndpoint = builder.authorizationEndpoint;
        this.tokenEndpoint = builder.tokenEndpoint;
        this.userinfoEndpoint = builder.userinfoEndpoint;
        this.jwksUri = builder.jwksUri;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getUserinfoEndpoint() {
        return userinfoEndpoint;
    }

    public String getJwksUri() {
        return jwksUri;
    }

    /**
     * Each setter returns the same builder so calls chain, and a later call for the same field
     * replaces the earlier value.
     */
    public static class Builder {
        private String issuer;
        private String authorizationEndpoint;
        private String tokenEndpoint;
        private String userinfoEndpoint;
        private String jwksUri;

        public Builder issuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder authorizationEndpoint(String authorizationEndpoint) {
            this.authorizationEndpoint = authorizationEndpoint;
            return this;
        }

        public Builder tokenEndpoint(String tokenEndpoint) {
            this.tokenEndpoint = tokenEndpoint;
            return this;
        }

        public Builder userinfoEndpoint(String userinfoEndpoint) {
            this.userinfoEndpoint = userinfoEndpoint;
            return this;
        }

        public Builder jwksUri(String jwksUri) {
            this.jwksUri = jwksUri;
            return this;
        }

        public OidcProvider build() {
            return new OidcProvider(this);
        }
    }
}

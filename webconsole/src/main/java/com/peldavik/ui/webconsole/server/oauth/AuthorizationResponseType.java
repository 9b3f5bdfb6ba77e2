package com.peldavik.ui.webconsole.server.oauth;

/**
 * Values of the OAuth 2.0 {@code response_type} parameter of an authorization request.
 */
public enum AuthorizationResponseType {
    CODE("code");

    private final String value;

    AuthorizationResponseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

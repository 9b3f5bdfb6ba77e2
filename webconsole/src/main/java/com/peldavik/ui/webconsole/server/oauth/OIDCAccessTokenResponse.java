package com.peldavik.ui.webconsole.server.oauth;

import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

/**
 * Token endpoint response of an OpenID Connect provider: the OAuth access token response plus the
 * ID token.
 */
public class OIDCAccessTokenResponse extends OAuthJSONAccessTokenResponse {

    public OIDCAccessTokenResponse() {
    }

    /**
     * @return the compact serialized ID token, or null when the response carries none
     */
    public String getIdToken() {
        return getParam("id_token");
    }

    /**
     * Checks that the required parameters, such as the access token, are present.
     */
    @Override
    public void validate() throws OAuthProblemException {
        super.validate();
    }
}

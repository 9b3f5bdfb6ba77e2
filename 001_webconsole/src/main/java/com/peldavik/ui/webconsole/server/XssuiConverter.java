package com.peldavik.ui.webconsole.server;

import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.configs.oidc.OidcProvider;

/**
 * Converts between the cluster's management API messages and the webconsole's shared objects.
 */
public class XssuiConverter {

    private XssuiConverter() {
    }

    public static OidcProvider convertToWebconsole(
            MGMTAPI.SystemConfiguration.OpenIdConnectConfig.Provider provider) {
        return new OidcProvider.Builder()
                .issuer(provider.hasIssuer() ? provider.getIssuer() : null)
                .authorizationEndpoint(provider.hasAuthorizationEndpoint() ? provider.getAuthorizationEndpoint() : null)
                .tokenEndpoint(provider.hasTokenEndpoint() ? provider.getTokenEndpoint() : null)
                .userinfoEndpoint(provider.hasUserinfoEndpoint() ? provider.getUserinfoEndpoint() : null)
                .jwksUri(provider.hasJwksUri() ? provider.getJwksUri() : null)
                .build();
    }
}

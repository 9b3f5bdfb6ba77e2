package com.peldavik.ui.webconsole.server;

import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.configs.oidc.OidcProvider;

/**
 * Converts between the cluster's management API messages and the webconsole's shared objects.
 */
public class XssuiConverter {

    private XssuiConverter() {
    }

    /**
     * A field the provider message does not set becomes empty.
     */
    public static OidcProvider convertToWebconsole(
            MGMTAPI.SystemConfiguration.OpenIdConnectConfig.Provider provider) {
        return new OidcProvider.Builder()
                .issuer(provider.getIssuer())
                .authorizationEndpoint(provider.getAuthorizationEndpoint())
                .tokenEndpoint(provider.getTokenEndpoint())
                .userinfoEndpoint(provider.getUserinfoEndpoint())
                .jwksUri(provider.getJwksUri())
                .build();
    }
}

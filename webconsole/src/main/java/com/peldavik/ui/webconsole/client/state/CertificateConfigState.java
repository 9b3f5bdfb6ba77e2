/*
 * Place of the certificate configuration page. It holds no token state, and access needs both the
 * certificate configuration and the service certificates features.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class CertificateConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<CertificateConfigState> {
        @Override
        public CertificateConfigState getPlace(String token) {
            // The token is ignored: every token yields a fresh place.
            return new CertificateConfigState();
        }

        @Override
        public String getToken(CertificateConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        // Both features must be held, each with FULL or READONLY access; lacking either one denies
        // the page.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.CERTIFICATE_CONFIG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)
                && privileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_SERVICE_CERTIFICATES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

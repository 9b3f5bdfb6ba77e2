/*
 * Place of the encryption configuration page, with no token state; access needs FEATURE_ENCRYPTION
 * held with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class EncryptionConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<EncryptionConfigState> {
        @Override
        public EncryptionConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new EncryptionConfigState();
        }

        @Override
        public String getToken(EncryptionConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_ENCRYPTION,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

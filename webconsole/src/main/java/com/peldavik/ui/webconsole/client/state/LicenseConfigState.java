/*
 * Place of the license page, with no token state; access needs LICENSE held with FULL or READONLY
 * access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class LicenseConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<LicenseConfigState> {
        @Override
        public LicenseConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new LicenseConfigState();
        }

        @Override
        public String getToken(LicenseConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.LICENSE,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

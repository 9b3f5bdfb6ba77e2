/*
 * Place of the general configuration page, with no token state; access needs GENERAL_CONFIG held
 * with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class GeneralConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<GeneralConfigState> {
        @Override
        public GeneralConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new GeneralConfigState();
        }

        @Override
        public String getToken(GeneralConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.GENERAL_CONFIG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

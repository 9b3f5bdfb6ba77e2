/*
 * Place of the directory configuration page, with no token state; access is tied to the SECURITY
 * feature held with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class DirectoryConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<DirectoryConfigState> {
        @Override
        public DirectoryConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new DirectoryConfigState();
        }

        @Override
        public String getToken(DirectoryConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.SECURITY,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

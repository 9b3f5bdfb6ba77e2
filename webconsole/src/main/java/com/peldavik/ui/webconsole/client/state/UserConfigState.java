/*
 * Place of the user configuration page, carrying no parameters: any token gives a fresh place, and
 * the written token is the empty string that XssuiPlace.toString returns. Access is checked for
 * USER_CONFIG with FULL or READONLY.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class UserConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<UserConfigState> {
        @Override
        public UserConfigState getPlace(String token) {
            return new UserConfigState();
        }

        @Override
        public String getToken(UserConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.USER_CONFIG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

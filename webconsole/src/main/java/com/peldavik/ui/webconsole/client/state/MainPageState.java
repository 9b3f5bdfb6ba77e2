/*
 * Place of the dashboard page, with no token state; access needs DASHBOARD held with FULL or
 * READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class MainPageState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<MainPageState> {
        @Override
        public MainPageState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new MainPageState();
        }

        @Override
        public String getToken(MainPageState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.DASHBOARD,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

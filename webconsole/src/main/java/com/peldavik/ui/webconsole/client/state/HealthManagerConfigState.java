/*
 * Place of the health manager configuration page, with no token state; access needs HEALTH_MANAGER
 * held with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class HealthManagerConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<HealthManagerConfigState> {
        @Override
        public HealthManagerConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new HealthManagerConfigState();
        }

        @Override
        public String getToken(HealthManagerConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.HEALTH_MANAGER,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

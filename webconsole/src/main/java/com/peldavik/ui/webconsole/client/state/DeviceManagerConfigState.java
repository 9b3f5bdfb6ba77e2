/*
 * Place of the device manager configuration page, with no token state; access needs DEVICE_MANAGER
 * held with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class DeviceManagerConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<DeviceManagerConfigState> {
        @Override
        public DeviceManagerConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new DeviceManagerConfigState();
        }

        @Override
        public String getToken(DeviceManagerConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.DEVICE_MANAGER,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

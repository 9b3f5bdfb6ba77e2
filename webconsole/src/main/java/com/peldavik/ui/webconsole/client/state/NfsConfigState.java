/*
 * Place of the NFS configuration page, with no parameters: the Tokenizer ignores any token and
 * builds a fresh place, and writes the empty string that XssuiPlace.toString returns. Access is
 * checked for NFS_CONFIG with FULL or READONLY.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class NfsConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<NfsConfigState> {
        @Override
        public NfsConfigState getPlace(String token) {
            return new NfsConfigState();
        }

        @Override
        public String getToken(NfsConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.NFS_CONFIG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

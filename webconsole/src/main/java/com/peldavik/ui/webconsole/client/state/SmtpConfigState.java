/*
 * Place of the SMTP configuration page, with no parameters: the Tokenizer ignores the token and
 * returns a new place, and writes the empty string from XssuiPlace.toString. Access is checked for
 * SMTP with FULL or READONLY.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class SmtpConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<SmtpConfigState> {
        @Override
        public SmtpConfigState getPlace(String token) {
            return new SmtpConfigState();
        }

        @Override
        public String getToken(SmtpConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.SMTP,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

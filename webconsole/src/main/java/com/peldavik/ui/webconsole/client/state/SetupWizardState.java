package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

/**
 * The one place of the setup wizard, shown before any user exists; no logged-in user is granted
 * it.
 */
public class SetupWizardState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<SetupWizardState> {
        @Override
        public SetupWizardState getPlace(String token) {
            return new SetupWizardState();
        }

        @Override
        public String getToken(SetupWizardState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return false;
    }
}

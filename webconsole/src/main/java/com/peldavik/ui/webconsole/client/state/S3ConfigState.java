/*
 * Defines a navigable place for the S3 configuration page, with a tokenizer that turns history
 * tokens into places and back, and an access check on the user's S3 feature privileges.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class S3ConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<S3ConfigState> {
        @Override
        public S3ConfigState getPlace(String s) {
            // The token text is ignored, so any token yields a new, identical place.
            return new S3ConfigState();
        }

        @Override
        public String getToken(S3ConfigState state) {
            // The token is whatever the place's toString returns.
            return state.toString();
        }
    }

    /**
     * Read-only access is enough to open the page; full access is not required.
     */
    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.S3,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }

}

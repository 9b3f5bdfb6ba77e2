/*
 * Place of the notification rule list, which carries no parameters. The Tokenizer ignores the
 * token it is given and returns a new place, and it writes the empty token inherited from
 * XssuiPlace. Access is checked for NOTIFICATION_RULES with FULL or READONLY.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class NotificationRuleListState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<NotificationRuleListState> {
        @Override
        public NotificationRuleListState getPlace(String token) {
            return new NotificationRuleListState();
        }

        @Override
        public String getToken(NotificationRuleListState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.NOTIFICATION_RULES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

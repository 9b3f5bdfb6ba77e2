/*
 * Place of the DNS server configuration page, with no token state; access needs DNS_SERVER_CONFIG
 * held with FULL or READONLY access.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

public class DnsConfigState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<DnsConfigState> {
        @Override
        public DnsConfigState getPlace(String token) {
            // Ignores the token and always builds a fresh place.
            return new DnsConfigState();
        }

        @Override
        public String getToken(DnsConfigState state) {
            return state.toString();
        }
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.DNS_SERVER_CONFIG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

/*
 * Place of one service's page, holding the service UUID as the whole token. The Tokenizer passes
 * the token straight to the constructor and writes it back through toString, so a UUID goes
 * through the history unchanged.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

/**
 * The page of one service; the token is the service's UUID.
 */
public class ServicePageState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<ServicePageState> {
        @Override
        public ServicePageState getPlace(String token) {
            return new ServicePageState(token);
        }

        @Override
        public String getToken(ServicePageState state) {
            return state.toString();
        }
    }

    private final String serviceUuid;

    public ServicePageState() {
        this("");
    }

    public ServicePageState(String serviceUuid) {
        // Null is stored as the empty string, so getServiceUuid and toString never return null,
        // and a null token becomes the empty token.
        this.serviceUuid = serviceUuid == null ? "" : serviceUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    @Override
    public String toString() {
        return serviceUuid;
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.SERVICE_PAGE,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

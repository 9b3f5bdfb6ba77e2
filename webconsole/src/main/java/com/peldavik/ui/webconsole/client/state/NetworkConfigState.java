/*
 * Place of the network configuration page, holding one NetworkConfigGroup that is fixed at
 * construction. Its Tokenizer reads a history token by matching it to a group name, and writes a
 * place back as that name through toString. So each group goes through the browser history and
 * comes back unchanged.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

/**
 * The network configuration page; the token is the name of the group shown, GENERAL by default.
 */
public class NetworkConfigState extends XssuiPlace {

    public enum NetworkConfigGroup {
        GENERAL,
        SECURITY
    }

    public static class Tokenizer implements PlaceTokenizer<NetworkConfigState> {
        @Override
        public NetworkConfigState getPlace(String token) {
            // The match is exact and case-sensitive: "SECURITY" yields SECURITY, while "security",
            // an empty token or null all fall through to the GENERAL default.
            for (NetworkConfigGroup group : NetworkConfigGroup.values()) {
                if (group.name().equals(token)) {
                    return new NetworkConfigState(group);
                }
            }
            return new NetworkConfigState();
        }

        @Override
        public String getToken(NetworkConfigState state) {
            return state.toString();
        }
    }

    private final NetworkConfigGroup group;

    public NetworkConfigState() {
        this(NetworkConfigGroup.GENERAL);
    }

    public NetworkConfigState(NetworkConfigGroup group) {
        this.group = group;
    }

    /**
     * The name of a NetworkConfigGroup.
     */
    public String getGroup() {
        return group.name();
    }

    @Override
    public String toString() {
        return group.name();
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.NETWORK,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

/*
 * Place of the client list: ListState keeps its filter, grouping, sort and expansions, and this
 * class supplies the key under which that state is remembered, the default sort and the access
 * check.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class ClientListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<ClientListState> {
        @Override
        public ClientListState getPlace(String token) {
            ClientListState state = new ClientListState();
            // Parsing an empty token brings back the state last remembered under MEMORY_KEY.
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(ClientListState state) {
            return state.toString();
        }
    }

    /**
     * Ascending on sort key "n"; used whenever the token holds no valid sort.
     */
    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("n", true);

    private static final String MEMORY_KEY = "clientList-state";

    public ClientListState() {
        super();
    }

    public ClientListState(ClientListState state) {
        super(state);
    }

    @Override
    protected String getMemoryKey() {
        return MEMORY_KEY;
    }

    @Override
    protected SortingCriteria getDefaultSortingCriteria() {
        return DEFAULT_SORT;
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        // Granted when CLIENTS is held with FULL or READONLY access.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.CLIENTS,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

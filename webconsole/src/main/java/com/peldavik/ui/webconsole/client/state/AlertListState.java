/*
 * Place of the alert list: ListState keeps its filter, grouping, sort and expansions, and this
 * class supplies the key under which that state is remembered, the default sort and the access
 * check.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class AlertListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<AlertListState> {
        @Override
        public AlertListState getPlace(String token) {
            AlertListState state = new AlertListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(AlertListState state) {
            return state.toString();
        }
    }

    /**
     * Descending on sort key "t"; used whenever the token holds no valid sort.
     */
    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("t", false);

    private static final String MEMORY_KEY = "alertList-state";

    public AlertListState() {
        super();
    }

    public AlertListState(AlertListState state) {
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
        // Granted when ALERTS is held with FULL or READONLY access.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.ALERTS,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

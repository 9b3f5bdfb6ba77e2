/*
 * Place of the quota list, built on ListState. The Tokenizer passes the token to the inherited
 * parse on a new state and writes it back through toString. This class only supplies the memory
 * key and default sort that ListState asks for.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class QuotaListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<QuotaListState> {
        @Override
        public QuotaListState getPlace(String token) {
            QuotaListState state = new QuotaListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(QuotaListState state) {
            return state.toString();
        }
    }

    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("n", true);

    private static final String MEMORY_KEY = "quotaList-state";

    public QuotaListState() {
        super();
    }

    public QuotaListState(QuotaListState state) {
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
        // LIMITED_ACTIONS is accepted alongside FULL and READONLY, so a user whose QUOTAS access
        // is only limited actions can still open this page.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.QUOTAS,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.LIMITED_ACTIONS,
                UserPrivileges.AccessType.READONLY);
    }
}

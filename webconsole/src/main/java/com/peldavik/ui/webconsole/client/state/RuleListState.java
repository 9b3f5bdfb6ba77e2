/*
 * Place of the alert rule list, built on ListState. The Tokenizer hands the token to the inherited
 * parse on a new state and writes the state back through toString. This class supplies its memory
 * key, the default sort and the ALERT_RULES access check with FULL or READONLY.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class RuleListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<RuleListState> {
        @Override
        public RuleListState getPlace(String token) {
            RuleListState state = new RuleListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(RuleListState state) {
            return state.toString();
        }
    }

    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("n", true);

    private static final String MEMORY_KEY = "ruleList-state";

    public RuleListState() {
        super();
    }

    /**
     * Copy constructor; all the copying is done by ListState's copy constructor, so a new list
     * parameter needs no change here.
     */
    public RuleListState(RuleListState state) {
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
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.ALERT_RULES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

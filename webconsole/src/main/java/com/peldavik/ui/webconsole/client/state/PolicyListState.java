/*
 * Place of the policy list, built on ListState. The Tokenizer creates a default state, hands the
 * whole token to the inherited parse, and writes the state back through toString. Besides the
 * shared list parameters it carries an effective policy query under
 * StateKey.EFFECTIVE_POLICY_QUERY. It also gives ListState its own memory key and default sort.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class PolicyListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<PolicyListState> {
        @Override
        public PolicyListState getPlace(String token) {
            PolicyListState state = new PolicyListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(PolicyListState state) {
            return state.toString();
        }
    }

    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("n", true);

    private static final String MEMORY_KEY = "policyList-state";

    public PolicyListState() {
        super();
    }

    public PolicyListState(PolicyListState state) {
        super(state);
    }

    public String getEffectivePolicyQuery() {
        // A missing parameter reads as the empty string, so callers never receive null here.
        String query = getParameter(StateKey.EFFECTIVE_POLICY_QUERY);
        return query == null ? "" : query;
    }

    public PolicyListState setEffectivePolicyQuery(String query) {
        setParameter(StateKey.EFFECTIVE_POLICY_QUERY, query);
        // Returns this so the setter can be chained, as in new
        // PolicyListState(old).setEffectivePolicyQuery(q).
        return this;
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
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

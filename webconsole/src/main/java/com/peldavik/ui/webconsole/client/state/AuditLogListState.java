/*
 * Place of the audit log list: ListState keeps its filter, grouping, sort and expansions, and this
 * class supplies the key under which that state is remembered, the default sort and the access
 * check.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

public class AuditLogListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<AuditLogListState> {
        @Override
        public AuditLogListState getPlace(String token) {
            AuditLogListState state = new AuditLogListState();
            // Parsing an empty token brings back the state last remembered under MEMORY_KEY.
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(AuditLogListState state) {
            return state.toString();
        }
    }

    /**
     * Descending on sort key "t"; used whenever the token holds no valid sort.
     */
    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("t", false);

    private static final String MEMORY_KEY = "auditLogList-state";

    public AuditLogListState() {
        super();
    }

    public AuditLogListState(AuditLogListState state) {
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
        // Granted when AUDIT_LOG is held with FULL or READONLY access.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.AUDIT_LOG,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

/*
 * Place of the user's own page, holding two independent sorts, one per table, which default to
 * SORTBY_VOLUME and SORTBY_TENANT. The tokenizer reads each sort from the token in ListState's
 * "key:asc" or "key:desc" form, and toString writes both back. Unlike ListState, nothing here is
 * remembered in local storage.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's own page. The token holds the sort of the accounting table and of the quota table,
 * under SORT_ACCOUNTING and SORT_QUOTA.
 */
public class MyPeldavikPageState extends XssuiPlace {

    public static class Tokenizer implements PlaceTokenizer<MyPeldavikPageState> {
        @Override
        public MyPeldavikPageState getPlace(String token) {
            MyPeldavikPageState state = new MyPeldavikPageState();
            Map<String, String> parameters = readParameters(token);
            // A missing or malformed value leaves that table's default. For example, SORT_QUOTA
            // "fc:desc" with no accounting entry gives a quota sort on "fc" descending and keeps
            // SORTBY_VOLUME for accounting.
            for (StateKey key : new StateKey[] {StateKey.SORT_ACCOUNTING, StateKey.SORT_QUOTA}) {
                SortingCriteria criteria = ListState.readSortingCriteria(parameters.get(key.getValue()));
                if (criteria != null) {
                    state.setSortCriteria(key, criteria);
                }
            }
            return state;
        }

        @Override
        public String getToken(MyPeldavikPageState state) {
            return state.toString();
        }
    }

    /**
     * Sort keys of the two tables, each with its default direction, where true means ascending.
     */
    public static final SortingCriteria SORTBY_VOLUME = new SortingCriteria("v", true);
    public static final SortingCriteria SORTBY_TENANT = new SortingCriteria("t", true);
    public static final SortingCriteria SORTBY_LOGICAL = new SortingCriteria("l", false);
    public static final SortingCriteria SORTBY_LOGICAL_SSD = new SortingCriteria("ls", false);
    public static final SortingCriteria SORTBY_LOGICAL_HDD = new SortingCriteria("lh", false);
    public static final SortingCriteria SORTBY_PHYSICAL = new SortingCriteria("p", false);
    public static final SortingCriteria SORTBY_PHYSICAL_SSD = new SortingCriteria("ps", false);
    public static final SortingCriteria SORTBY_PHYSICAL_HDD = new SortingCriteria("ph", false);
    public static final SortingCriteria SORTBY_FILECOUNT = new SortingCriteria("fc", false);
    /**
     * These are the same instances as SORTBY_VOLUME and SORTBY_TENANT, not copies.
     */
    public static final SortingCriteria DEFAULT_SORT_ACCOUNTING = SORTBY_VOLUME;
    public static final SortingCriteria DEFAULT_SORT_QUOTA = SORTBY_TENANT;

    private SortingCriteria sortAccounting = DEFAULT_SORT_ACCOUNTING;
    private SortingCriteria sortQuota = DEFAULT_SORT_QUOTA;

    /**
     * The sort of the table named by SORT_ACCOUNTING or SORT_QUOTA.
     */
    public SortingCriteria getSortCriteria(StateKey key) {
        // Any key other than SORT_QUOTA, including null, selects the accounting sort.
        return key == StateKey.SORT_QUOTA ? sortQuota : sortAccounting;
    }

    /**
     * Routes keys the same way as getSortCriteria. The criteria must not be null, since toString
     * writes its key and direction.
     */
    public void setSortCriteria(StateKey key, SortingCriteria criteria) {
        if (key == StateKey.SORT_QUOTA) {
            sortQuota = criteria;
        } else {
            sortAccounting = criteria;
        }
    }

    @Override
    public String toString() {
        Map<String, String> parameters = new LinkedHashMap<>();
        // Defaults are written too rather than left out, so both sorts always appear in the token.
        parameters.put(StateKey.SORT_ACCOUNTING.getValue(), ListState.writeSortingCriteria(sortAccounting));
        parameters.put(StateKey.SORT_QUOTA.getValue(), ListState.writeSortingCriteria(sortQuota));
        return writeParameters(parameters);
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        // Granted when FEATURE_MANAGEMENT_UNPRIVILEGED_USER is held with FULL or READONLY access.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_MANAGEMENT_UNPRIVILEGED_USER,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

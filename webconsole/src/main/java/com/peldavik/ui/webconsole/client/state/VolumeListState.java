/*
 * Place of the volume list, built on ListState. The Tokenizer hands the token to the inherited
 * parse on a new state and writes the state back through toString. The class adds sort criteria
 * for volumes and for tenants, and a comparison of two states on filter and sort. It also reads
 * the expanded-groups parameter as a map and keeps the OPEN_DETAILS list of tenants.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;

import java.util.List;
import java.util.Map;

/**
 * The volumes, grouped by tenant. Besides the list parameters the token holds the tenants whose
 * details are open.
 */
public class VolumeListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<VolumeListState> {
        @Override
        public VolumeListState getPlace(String token) {
            VolumeListState state = new VolumeListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(VolumeListState state) {
            return state.toString();
        }
    }

    /**
     * Volume and tenant criteria use distinct keys ("n"/"tn", "u"/"tu", "ud"/"tud"), and
     * DEFAULT_SORT is the same instance as SORTBY_NAME.
     */
    public static final SortingCriteria SORTBY_NAME = new SortingCriteria("n", true);
    public static final SortingCriteria SORTBY_USAGE = new SortingCriteria("u", false);
    public static final SortingCriteria SORTBY_USED = new SortingCriteria("ud", false);
    public static final SortingCriteria SORTBY_TENANT_NAME = new SortingCriteria("tn", true);
    public static final SortingCriteria SORTBY_TENANT_USAGE = new SortingCriteria("tu", false);
    public static final SortingCriteria SORTBY_TENANT_USED = new SortingCriteria("tud", false);
    public static final SortingCriteria DEFAULT_SORT = SORTBY_NAME;

    private static final String MEMORY_KEY = "volumeList-state";

    public VolumeListState() {
        super();
    }

    public VolumeListState(VolumeListState state) {
        super(state);
    }

    /**
     * True when the two states differ on the "f" (filter) or "s" (sort) parameter; other
     * parameters, such as expanded groups or open details, are not compared.
     */
    public boolean differsOnFilterOrSort(VolumeListState state) {
        return differsOnKey(StateKey.FILTER.getValue(), state)
                || differsOnKey(StateKey.SORT.getValue(), state);
    }

    /**
     * The expanded groups as number of lines shown by tenant id.
     */
    public Map<String, Integer> getExpandedGroupsMap() {
        // The map is built from the raw expanded-groups text by Tools.convertKeyByNumberTextToMap.
        return Tools.convertKeyByNumberTextToMap(getExpandedGroups());
    }

    public List<String> getTenantsWithOpenDetails() {
        // An absent OPEN_DETAILS parameter is read as the empty string before readList, so
        // readList never receives null here.
        String tenants = getParameter(StateKey.OPEN_DETAILS);
        return readList(tenants == null ? "" : tenants);
    }

    public void setTenantsWithOpenDetails(List<String> tenantIds) {
        setParameter(StateKey.OPEN_DETAILS, writeList(tenantIds));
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
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.VOLUMES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

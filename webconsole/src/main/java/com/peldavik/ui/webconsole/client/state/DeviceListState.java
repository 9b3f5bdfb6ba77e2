/*
 * Place of the device list, grouped by DeviceGroupType. On top of the ListState filter, sort and
 * expansions, it accepts any group type name as the grouping and falls back to SERVER. By default
 * it sorts on "id" ascending.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;

public class DeviceListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<DeviceListState> {
        @Override
        public DeviceListState getPlace(String token) {
            DeviceListState state = new DeviceListState();
            // An empty token restores the state remembered under MEMORY_KEY; an unknown grouping
            // is dropped and read back as SERVER.
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(DeviceListState state) {
            return state.toString();
        }
    }

    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("id", true);

    private static final String MEMORY_KEY = "deviceList-state";

    public DeviceListState() {
        super();
    }

    public DeviceListState(DeviceListState state) {
        super(state);
    }

    @Override
    protected String getDefaultGrouping() {
        // Returned by getGroup whenever no valid grouping is set.
        return DeviceDescriptor.DeviceGroupType.SERVER.name();
    }

    @Override
    protected boolean isValidGrouping(String grouping) {
        // An exact, case-sensitive match against the enum names: "SERVER" passes, while "server"
        // and null do not.
        for (DeviceDescriptor.DeviceGroupType group : DeviceDescriptor.DeviceGroupType.values()) {
            if (group.name().equals(grouping)) {
                return true;
            }
        }
        return false;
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
        // Besides FULL and READONLY, LIMITED_ACTIONS access to DEVICES also grants the page.
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.DEVICES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.LIMITED_ACTIONS,
                UserPrivileges.AccessType.READONLY);
    }
}

/*
 * Place of the service list, built on ListState. The Tokenizer hands the token to the inherited
 * parse on a new state and writes it back through toString. Besides the memory key and default
 * sort, this class gives ListState a grouping rule. Valid groupings are the names of
 * ServiceDescriptor.ServiceGroupType, and SERVER is the default.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

public class ServiceListState extends ListState {

    public static class Tokenizer implements PlaceTokenizer<ServiceListState> {
        @Override
        public ServiceListState getPlace(String token) {
            ServiceListState state = new ServiceListState();
            state.parse(token);
            return state;
        }

        @Override
        public String getToken(ServiceListState state) {
            return state.toString();
        }
    }

    public static final SortingCriteria DEFAULT_SORT = new SortingCriteria("n", true);

    private static final String MEMORY_KEY = "serviceList-state";

    public ServiceListState() {
        super();
    }

    public ServiceListState(ServiceListState state) {
        super(state);
    }

    @Override
    protected String getDefaultGrouping() {
        // Uses the enum name, the same form that isValidGrouping accepts.
        return ServiceDescriptor.ServiceGroupType.SERVER.name();
    }

    @Override
    protected boolean isValidGrouping(String grouping) {
        // A grouping is valid only if it equals a ServiceGroupType name exactly, case included:
        // "SERVER" returns true, while "server" or null return false.
        for (ServiceDescriptor.ServiceGroupType group : ServiceDescriptor.ServiceGroupType.values()) {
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
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.SERVICES,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

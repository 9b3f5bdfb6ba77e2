/*
 * Place of the external storage locations list; it holds only a name filter, which is also its
 * whole token text.
 */
package com.peldavik.ui.webconsole.client.state;

import com.peldavik.ui.webconsole.client.UserPrivileges;

/**
 * The list of external storage locations, filtered by a location's name.
 */
public class ExternalStorageConfigState extends XssuiPlace {

    private String filter = "";

    public String getFilter() {
        return filter;
    }

    public ExternalStorageConfigState setFilter(String filter) {
        // Null becomes the empty filter, so getFilter and toString never return null; the setter
        // returns this for chaining.
        this.filter = filter == null ? "" : filter;
        return this;
    }

    @Override
    public String toString() {
        return filter;
    }

    @Override
    public boolean isAccessGranted(UserPrivileges privileges) {
        return privileges.hasAccessToFeature(UserPrivileges.UiFeature.EXTERNAL_STORAGE_LOCATION,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
    }
}

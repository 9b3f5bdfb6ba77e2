/*
 * Defines the keys of the user, info and support menus as three enums implementing MenuKey, each
 * returning its constant's name as the key.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;

/**
 * Keys of the entries of the menus at the bottom of the side menu.
 */
public class SidebarMenuKeys {

    public enum UserMenuKeys implements MenuKey {
        CHANGE_PASSWORD, LOGOUT;

        @Override
        public String getKey() {
            // The key equals the constant's name, and SidebarMenuProcessor looks up links by this
            // string, so renaming a constant changes that lookup.
            return name();
        }
    }

    public enum InfoMenuKeys implements MenuKey {
        NOTIFICATIONS, CLI_AND_API;

        @Override
        public String getKey() {
            return name();
        }
    }

    public enum SupportMenuKeys implements MenuKey {
        GET_STARTED, DOCUMENTATION, SUPPORT_DUMP;

        @Override
        public String getKey() {
            return name();
        }
    }
}

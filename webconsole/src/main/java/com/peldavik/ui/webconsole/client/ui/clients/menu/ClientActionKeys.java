/*
 * Menu keys for the client actions, each using its constant name as key, so DEREGISTER gives
 * "DEREGISTER".
 */
package com.peldavik.ui.webconsole.client.ui.clients.menu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;

/**
 * Keys of the client menu entries.
 */
public class ClientActionKeys {

    public enum OperationTypeClient implements MenuKey {
        DEREGISTER,
        GO_TO_STATUS_SERVER;

        @Override
        public String getKey() {
            return name();
        }
    }
}

/*
 * Names the six policy rule operations as menu keys; getKey returns the constant's name, so
 * valueOf on a key gives the constant back.
 */
package com.peldavik.ui.webconsole.client.ui.policies.menu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;

/**
 * Menu keys of policy rule operations.
 */
public class PolicyActionKeys {

    public enum OperationTypePolicy implements MenuKey {
        NEW_PREDEFINED_POLICY, NEW_CUSTOMIZED_POLICY, EDIT_POLICY, DELETE, STEP_UP, STEP_DOWN;

        @Override
        public String getKey() {
            return name();
        }
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.menu;

import java.util.Set;

/**
 * Carries out the operation of a menu key on the selected items.
 */
public interface ActionProcessable {

    void processAction(MenuKey key, Set<String> ids);

    void processAction(MenuKey key, String id);
}

package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.gwt.event.shared.HandlerRegistration;
import com.peldavik.ui.shared.utils.Observer;

/**
 * A group of submenu entries shown beside the module menu.
 */
public interface SubMenuGroup {

    HandlerRegistration addSubmenuClickedObserver(Observer<ModuleMenuView.SubModule> observer);

    /**
     * Highlights the entry of the given sub-module (none if it has no entry) and no other.
     */
    void setActive(ModuleMenuView.SubModule subModule, boolean active);
}

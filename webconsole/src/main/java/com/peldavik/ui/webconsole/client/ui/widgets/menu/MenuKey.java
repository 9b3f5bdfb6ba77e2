package com.peldavik.ui.webconsole.client.ui.widgets.menu;

/**
 * Key of a menu entry, implemented by the enums of menu operations.
 */
public interface MenuKey {

    /**
     * @return the enum constant's name, so the processors can look the operation up by valueOf
     */
    String getKey();
}

package com.peldavik.ui.webconsole.client.ui.widgets.menu;

/**
 * Keys of menu entries that are no operation.
 */
public enum MenuConstantKey implements MenuKey {
    SEPARATOR;

    @Override
    public String getKey() {
        return name();
    }
}

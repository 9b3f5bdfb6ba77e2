package com.peldavik.ui.webconsole.client.ui.widgets.menu;

/**
 * One entry of a drop-down menu; an entry with the key SEPARATOR is drawn as a line.
 */
public class MenuEntry {

    private final MenuKey key;
    private final String text;
    private final boolean enabled;

    public MenuEntry(MenuKey key, String text, boolean enabled) {
        this.key = key;
        this.text = text;
        this.enabled = enabled;
    }

    public MenuKey getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.checkbox;

/**
 * State of a selection box; PARTIAL marks a group of which only some entries are selected.
 */
public enum CheckboxState {
    UNCHECKED, CHECKED, PARTIAL;

    public static CheckboxState parse(boolean checked) {
        return checked ? CHECKED : UNCHECKED;
    }
}

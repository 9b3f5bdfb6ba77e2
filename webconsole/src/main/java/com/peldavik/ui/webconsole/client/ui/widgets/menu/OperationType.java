package com.peldavik.ui.webconsole.client.ui.widgets.menu;

/**
 * Whether a dialog creates a new item or edits an existing one.
 */
public enum OperationType {
    NEW, EDIT
}

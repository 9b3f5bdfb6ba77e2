/*
 * Receives each TextChangeEvent that TextBoxWithEvent fires on input.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.textbox;

import com.google.gwt.event.shared.EventHandler;

public interface TextChangeEventHandler extends EventHandler {
    void onTextChange(TextChangeEvent event);
}

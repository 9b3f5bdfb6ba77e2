package com.peldavik.ui.webconsole.client.ui.widgets.textbox;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.TextBox;

/**
 * TextBox that fires a TextChangeEvent on every change of its text, not only on blur.
 */
public class TextBoxWithEvent extends TextBox {

    public TextBoxWithEvent() {
        sinkBitlessEvent("input");
    }

    public HandlerRegistration addTextChangeEventHandler(TextChangeEventHandler handler) {
        return addHandler(handler, TextChangeEvent.TYPE);
    }

    @Override
    public void onBrowserEvent(Event event) {
        super.onBrowserEvent(event);
        if ("input".equals(event.getType())) {
            fireEvent(new TextChangeEvent());
        }
    }
}

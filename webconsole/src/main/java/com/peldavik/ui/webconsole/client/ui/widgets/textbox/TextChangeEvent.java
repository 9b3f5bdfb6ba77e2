package com.peldavik.ui.webconsole.client.ui.widgets.textbox;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by TextBoxWithEvent on every change of its text (typing, paste, cut).
 */
public class TextChangeEvent extends GwtEvent<TextChangeEventHandler> {

    public static final Type<TextChangeEventHandler> TYPE = new Type<TextChangeEventHandler>();

    @Override
    public Type<TextChangeEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(TextChangeEventHandler handler) {
        handler.onTextChange(this);
    }
}

/*
 * Dialog base with one primary button in the buttons row. A click, Enter and Escape all go to
 * processOnClick, so the subclass alone decides what acting or closing means.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Dialog with a single button; Enter and Escape act as its click.
 */
public abstract class OneButtonDialogBoxGeneric extends DialogBoxGeneric {

    private final Button button = new Button();

    public OneButtonDialogBoxGeneric() {
        button.addStyleName(APPStyle.getCss().primaryButton());
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                processOnClick();
            }
        });
        getButtons().add(button);
    }

    protected abstract void processOnClick();

    public Button getButton() {
        return button;
    }

    /**
     * Enter and Escape run the same action as the button, so the user cannot dismiss the dialog
     * without triggering that action.
     */
    @Override
    protected void onEnterKey() {
        processOnClick();
    }

    @Override
    protected void onEscapeKey() {
        processOnClick();
    }
}

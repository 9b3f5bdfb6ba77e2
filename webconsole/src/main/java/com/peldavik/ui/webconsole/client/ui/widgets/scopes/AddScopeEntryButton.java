package com.peldavik.ui.webconsole.client.ui.widgets.scopes;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;

/**
 * Button that adds an entry to a scope cell; a click runs processClick unless clicks are disabled
 * (e.g. while the cell is at its limit).
 */
public abstract class AddScopeEntryButton extends Composite {

    private final Button button;

    public AddScopeEntryButton(String text) {
        button = new Button(text);
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                processClick();
            }
        });
        initWidget(button);
    }

    protected abstract void processClick();

    public void disableClick(boolean disable) {
        button.setEnabled(!disable);
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.menu;

import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Menu opened by a button with a title, e.g. the actions on the selected list entries.
 */
public abstract class ActionMenu extends Menu {

    public ActionMenu(String title, boolean alignRight) {
        super(createButton(title), alignRight);
    }

    private static Label createButton(String title) {
        Label button = new Label(title + " \u25BE");
        button.addStyleName(APPStyle.getCss().secondaryButtonSmall());
        button.addStyleName(APPStyle.getCss().labelLineHeight32());
        return button;
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.menu;

import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Context menu of a list entry, opened by a burger icon.
 */
public abstract class BurgerContextMenu extends Menu {

    public BurgerContextMenu(boolean alignRight) {
        super(createIcon(), alignRight);
    }

    private static Label createIcon() {
        Label icon = new Label("\u2630");
        icon.addStyleName(APPStyle.getCss().labelAsIcon());
        return icon;
    }
}

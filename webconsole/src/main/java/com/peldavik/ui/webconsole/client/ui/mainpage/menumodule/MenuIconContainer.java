package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

/**
 * Icon of a menu entry: the normal icon, or the active icon while the entry is active.
 */
public class MenuIconContainer extends Composite {

    private final HTML normalIcon;
    private final HTML activeIcon;

    public MenuIconContainer(HTML normalIcon, HTML activeIcon) {
        this.normalIcon = normalIcon;
        this.activeIcon = activeIcon;
        FlowPanel panel = new FlowPanel();
        // a fixed width, so that the menu's width does not change when the icon font arrives
        panel.getElement().getStyle().setWidth(20, Style.Unit.PX);
        panel.add(normalIcon);
        panel.add(activeIcon);
        initWidget(panel);
        setActive(false);
    }

    public void setActive(boolean active) {
        normalIcon.setVisible(!active);
        activeIcon.setVisible(active);
    }
}

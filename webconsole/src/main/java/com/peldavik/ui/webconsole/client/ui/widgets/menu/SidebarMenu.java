/*
 * Side bar menu whose opener holds two icons, a normal one and a hover one; mouse-over and
 * mouse-out on the opener switch which one is visible. It always aligns left and leaves the
 * entries to subclasses.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.menu;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Menu of the side bar, opened by an icon that changes to its hover form under the mouse.
 */
public abstract class SidebarMenu extends Menu {

    public SidebarMenu(final HTML icon, final HTML hoverIcon) {
        // An empty FlowPanel becomes the opener content; the next line reads it back from the
        // opener, so the cast holds as long as Menu keeps that widget as the opener's child.
        super(new FlowPanel(), false);
        FlowPanel icons = (FlowPanel) getOpener().getWidget();
        icons.addStyleName(APPStyle.getCss().labelAsIcon());
        icons.add(icon);
        icons.add(hoverIcon);
        // Only the normal icon shows until the mouse first enters the opener.
        hoverIcon.setVisible(false);
        getOpener().addMouseOverHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                icon.setVisible(false);
                hoverIcon.setVisible(true);
            }
        });
        getOpener().addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                icon.setVisible(true);
                hoverIcon.setVisible(false);
            }
        });
    }
}

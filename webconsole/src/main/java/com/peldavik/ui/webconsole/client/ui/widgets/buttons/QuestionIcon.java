/*
 * A "?" label with a help popup attached: moving the mouse over it shows the header and the help
 * HTML next to the icon, and moving it away hides the popup. The popup is built once in the
 * constructor and shared by both mouse handlers.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.buttons;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A question mark that shows a help text (header and HTML) while the mouse is over it.
 */
public class QuestionIcon extends Composite {

    public QuestionIcon(String header, String helpHtml) {
        final Label icon = new Label("?");
        icon.addStyleName(APPStyle.getCss().labelAsIcon());
        icon.addStyleName(APPStyle.getCss().clickableLabel());

        FlowPanel content = new FlowPanel();
        content.addStyleName(APPStyle.getCss().dialogBoxPolicyFlash());
        Label headerLabel = new Label(header);
        headerLabel.addStyleName(APPStyle.getCss().label14_17_M());
        content.add(headerLabel);
        // The help is inserted as HTML, while the header is plain text.
        HTML help = new HTML(helpHtml);
        help.addStyleName(APPStyle.getCss().label14_18_R());
        content.add(help);
        // Caps the width so a long help text wraps instead of widening the popup.
        content.getElement().getStyle().setProperty("maxWidth", "400px");

        // With auto-hide on, a click outside the popup also closes it.
        final PopupPanel tooltip = new PopupPanel(true);
        tooltip.setWidget(content);
        icon.addMouseOverHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // showRelativeTo places the popup below the icon, or above it when there is not
                // enough room below.
                tooltip.showRelativeTo(icon);
            }
        });
        icon.addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                tooltip.hide();
            }
        });
        initWidget(icon);
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A form entry: a title above its field, with a gap of the given size between them.
 */
public class ConfigEntry extends Composite {

    public ConfigEntry(String title, Widget field, double gapPx) {
        FlowPanel container = new FlowPanel();
        Label titleLabel = new Label(title);
        titleLabel.addStyleName(APPStyle.getCss().label12_16_M_g());
        titleLabel.getElement().getStyle().setMarginBottom(gapPx, Style.Unit.PX);
        container.add(titleLabel);
        container.add(field);
        initWidget(container);
    }
}

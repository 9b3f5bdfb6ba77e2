/*
 * Lays out one policy's block: a full-width, one-row header table with the title on the left and
 * the given delete widget aligned right, an optional description label, then a body panel. Callers
 * add the policy's inputs through addWidget, which appends them to the body in call order.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * Block of one policy in the edit dialog: title and delete label in the header, the description
 * (if any) and then the widgets added.
 */
public class PolicyConfigBlockStyleEntryCell extends Composite {

    /**
     * Created at declaration, so it exists before the constructor adds it to the container;
     * addWidget writes only here.
     */
    private final FlowPanel body = new FlowPanel();

    public PolicyConfigBlockStyleEntryCell(String title, String description, DeleteLabel removeWidget) {
        FlowPanel container = new FlowPanel();
        container.addStyleName(APPStyle.getCss().configBox());
        FlexTableExtended header = new FlexTableExtended(0);
        header.setWidth("100%");
        Label titleLabel = new Label(title);
        titleLabel.addStyleName(APPStyle.getCss().label14_16_M());
        header.setWidget(0, 0, titleLabel);
        header.setWidget(0, 1, removeWidget);
        header.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
        container.add(header);
        // A null or empty description adds no label, so the body follows the header directly.
        if (!Strings.isNullOrEmpty(description)) {
            Label descriptionLabel = new Label(description);
            descriptionLabel.addStyleName(APPStyle.getCss().label12_16_R_g());
            container.add(descriptionLabel);
        }
        // The margin is taken from APPStyle in pixels and separates the body from the header or
        // description above it.
        body.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(),
                Style.Unit.PX);
        container.add(body);
        initWidget(container);
    }

    public void addWidget(Widget widget) {
        body.add(widget);
    }
}

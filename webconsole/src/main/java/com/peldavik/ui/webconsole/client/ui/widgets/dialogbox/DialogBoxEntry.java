/*
 * Lays out one dialog row as a one-row table: the styled label text in column 0, whose cell is
 * pinned to the given pixel width, and the caller's field in column 1, with a top margin spacing
 * it from the row above.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * One dialog row: a label of fixed width to the left of its field.
 */
public class DialogBoxEntry extends Composite {

    public DialogBoxEntry(String label, Widget field, int labelWidthPx) {
        FlexTableExtended table = new FlexTableExtended(0);
        Label labelWidget = new Label(label);
        labelWidget.addStyleName(APPStyle.getCss().dialogBoxItemLabel());
        table.setWidget(0, 0, labelWidget);
        // The width goes on the cell rather than the label, so rows built with the same
        // labelWidthPx line their fields up in one column.
        table.getCellFormatter().getElement(0, 0).getStyle().setWidth(labelWidthPx, Style.Unit.PX);
        table.setWidget(0, 1, field);
        table.getElement().getStyle().setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        initWidget(table);
    }
}

/*
 * Renders one list row inside a dialog as a one-row table whose columns follow the order of the
 * given RowEntryData list. Each cell is a label with its own width and margins, and with the
 * normal or the grey text style. An optional bottom border separates the row from the next one. An
 * empty list gives a row with no cells.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import java.util.List;

/**
 * One row of a list inside a dialog, one cell per RowEntryData.
 */
public class DialogBoxListWidget extends Composite {

    /**
     * A cell: its text, width and margins; isGray shows the text in grey.
     */
    public static class RowEntryData {
        private final String text;
        private final int widthPx;
        private final int rightMarginPx;
        private final int leftMarginPx;
        private final boolean isGray;

        public RowEntryData(String text, int widthPx, int rightMarginPx, int leftMarginPx, boolean isGray) {
            this.text = text;
            this.widthPx = widthPx;
            this.rightMarginPx = rightMarginPx;
            this.leftMarginPx = leftMarginPx;
            this.isGray = isGray;
        }
    }

    public DialogBoxListWidget(List<RowEntryData> row, boolean withSeparator) {
        FlexTableExtended table = new FlexTableExtended(0);
        for (int column = 0; column < row.size(); column++) {
            RowEntryData data = row.get(column);
            Label label = new Label(data.text);
            label.addStyleName(data.isGray ? APPStyle.getCss().label14_21_R_g() : APPStyle.getCss().label14_21_R());
            Style style = label.getElement().getStyle();
            // Width and margins are set on the label itself, so a cell takes the label width plus
            // its margins; for example, width 200 with right margin 8 takes 208 px.
            style.setWidth(data.widthPx, Style.Unit.PX);
            style.setMarginRight(data.rightMarginPx, Style.Unit.PX);
            style.setMarginLeft(data.leftMarginPx, Style.Unit.PX);
            table.setWidget(0, column, label);
        }
        if (withSeparator) {
            // The border is on the whole table, so it runs as one line under all the cells.
            table.getElement().getStyle().setProperty("borderBottom", "1px solid " + APPStyle.getCss().gray2());
        }
        initWidget(table);
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A row of a list or table: cells side by side, each with its width and its right and left margin.
 */
public class EntryRow extends Composite {

    public static class Builder {
        private final FlowPanel row = new FlowPanel();

        /**
         * A table cell: a list label of fixed width.
         */
        public Builder addTableLabel(Label label, int columnWidth, int rightMargin, int leftMargin) {
            decorateAsListEntryLabel(label);
            return addWidget(label, columnWidth, rightMargin, leftMargin);
        }

        public Builder addWidget(Widget widget, int columnWidth, int rightMargin, int leftMargin) {
            addCell(widget, Integer.valueOf(columnWidth), rightMargin, leftMargin);
            return this;
        }

        /**
         * @param width null lets the label take the rest of the row
         */
        public Builder addLabel(Label label, Integer width, int rightMargin, int leftMargin) {
            decorateAsListEntryLabel(label);
            addCell(label, width, rightMargin, leftMargin);
            return this;
        }

        private void addCell(Widget widget, Integer width, int rightMargin, int leftMargin) {
            Style style = widget.getElement().getStyle();
            style.setDisplay(Style.Display.INLINE_BLOCK);
            style.setVerticalAlign(Style.VerticalAlign.MIDDLE);
            if (width != null) {
                style.setWidth(width, Style.Unit.PX);
            }
            style.setMarginRight(rightMargin, Style.Unit.PX);
            style.setMarginLeft(leftMargin, Style.Unit.PX);
            row.add(widget);
        }

        public EntryRow build() {
            return new EntryRow(row);
        }
    }

    private EntryRow(FlowPanel row) {
        row.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
        initWidget(row);
    }

    /**
     * One line, cut with an ellipsis when too long.
     */
    public static void decorateAsListEntryLabel(Widget label) {
        label.addStyleName(APPStyle.getCss().rowElementLabel());
        Style style = label.getElement().getStyle();
        style.setOverflow(Style.Overflow.HIDDEN);
        style.setWhiteSpace(Style.WhiteSpace.NOWRAP);
        style.setTextOverflow(Style.TextOverflow.ELLIPSIS);
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.header;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * One cell of a table header: a title or a control, followed by the sort arrow when its column is
 * the sorted one.
 */
public class TableHeaderCellWidget extends Composite {

    private final FlowPanel container = new FlowPanel();
    private final Widget content;
    private final InlineLabel sortArrow = new InlineLabel();

    public TableHeaderCellWidget(Widget content) {
        this.content = content;
        container.add(content);
        container.add(sortArrow);
        container.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        container.addStyleName(APPStyle.getCss().labelTableBoxHeader());
        sortArrow.getElement().getStyle().setMarginLeft(4, Style.Unit.PX);
        initWidget(container);
    }

    /**
     * The style goes on the whole cell, so a width given there is the width of the column.
     */
    public void addHeaderLabelStyle(String style) {
        container.addStyleName(style);
    }

    public Widget getContent() {
        return content;
    }

    /**
     * @param ascending null hides the arrow (column not sorted)
     */
    public void setSortIndicator(Boolean ascending) {
        sortArrow.setText(ascending == null ? "" : ascending ? "\u25B2" : "\u25BC");
    }
}

/*
 * Stacks a title widget over a value widget in a box of fixed width. It adds the title and value
 * label styles and the spacing below the title and below the box. The String constructor wraps the
 * title in a Label and delegates to the Widget constructor.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.details;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A details entry of fixed width: a small grey title over its value.
 */
public class DetailsCell extends Composite {

    public enum CellStyle {
        PLAIN
    }

    private final FlowPanel container = new FlowPanel();

    public DetailsCell(CellStyle cellStyle, String title, Widget value, int widthPx) {
        this(cellStyle, new Label(title), value, widthPx);
    }

    public DetailsCell(CellStyle cellStyle, Widget title, Widget value, int widthPx) {
        // The styles are added to the widgets passed in, so a caller's widget keeps its own styles
        // alongside these.
        title.addStyleName(APPStyle.getCss().label12_16_R_g());
        title.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginItemAndTopLabel(), Style.Unit.PX);
        value.addStyleName(APPStyle.getCss().label14_18_R());
        container.add(title);
        container.add(value);
        // Padding below the box separates it from the next cell.
        container.getElement().getStyle().setPaddingBottom(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        setWidthInPx(widthPx);
        initWidget(container);
    }

    /**
     * Can be called again later to resize the box. Only the width is fixed; the height follows the
     * content.
     */
    public void setWidthInPx(int widthPx) {
        container.getElement().getStyle().setWidth(widthPx, Style.Unit.PX);
    }
}

/*
 * A usage bar of fixed pixel size: a grey track holding an inner fill whose width percentage and
 * colour setUsage sets. A value label sits to the right of the bar on the same row, and a text
 * label sits below the row. The fill starts empty and green.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A usage bar with a text below it (left) and a value beside it (right).
 */
public class StatusBarWidget extends Composite {

    private final SimplePanel fill = new SimplePanel();
    private final Label valueText = new Label();
    private final Label rightSideValue = new Label();

    public StatusBarWidget(double widthPx, double heightPx) {
        FlowPanel container = new FlowPanel();
        FlowPanel barRow = new FlowPanel();
        // The fill is the bar's only child; the bar's size gives the 100% that the fill's width
        // and height refer to.
        SimplePanel bar = new SimplePanel(fill);
        Style barStyle = bar.getElement().getStyle();
        barStyle.setWidth(widthPx, Style.Unit.PX);
        barStyle.setHeight(heightPx, Style.Unit.PX);
        barStyle.setBackgroundColor(APPStyle.getCss().gray2());
        barStyle.setDisplay(Style.Display.INLINE_BLOCK);
        barStyle.setVerticalAlign(Style.VerticalAlign.MIDDLE);
        // The fill spans the full height of the bar, so only its width shows the usage.
        fill.getElement().getStyle().setHeight(100, Style.Unit.PCT);
        setUsage(0, APPStyle.getCss().green());
        barRow.add(bar);
        rightSideValue.addStyleName(APPStyle.getCss().label12_16_R_g());
        rightSideValue.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        // The margin keeps the right-side value apart from the bar.
        rightSideValue.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        barRow.add(rightSideValue);
        container.add(barRow);
        valueText.addStyleName(APPStyle.getCss().label12_16_R_g());
        container.add(valueText);
        initWidget(container);
    }

    /**
     * Fills the bar to the factor (0 to 1; more is shown full) in the colour.
     */
    public void setUsage(double factor, String color) {
        // The factor is clipped to 0 to 1 and turned into a percent: 0.37 gives 37%, 1.4 gives
        // 100%, and -0.2 gives 0%.
        fill.getElement().getStyle().setWidth(Math.max(0, Math.min(1, factor)) * 100, Style.Unit.PCT);
        fill.getElement().getStyle().setBackgroundColor(color);
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

    public void setRightSideValue(String text) {
        rightSideValue.setText(text);
    }
}

/*
 * Draws a fixed-width horizontal bar whose coloured slices are sized in proportion to each data
 * point's x value, with a total label above it and detail lines below. Slice i and detail line i
 * take the same palette colour, so details given in data-point order act as the legend.
 * setPlotData, setDetails and setTotalLabel each replace their own part independently. The one
 * exception is setDetails(null), which also blanks the total.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.DataPoint;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotData;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Share chart of an accounting value: one bar split into a slice per data point (its x is the
 * slice's size, its label the tooltip), the total, and a line per detail (id, then name).
 */
public class AccountingChart extends Composite {

    /**
     * Largest usage first.
     */
    public static final Comparator<Consumer> TOP_ORDER = new Comparator<Consumer>() {
        @Override
        public int compare(Consumer o1, Consumer o2) {
            // The arguments are swapped, so larger usage sorts first: usages 5 and 9 are ordered
            // 9, then 5.
            return Long.valueOf(o2.getUsage()).compareTo(o1.getUsage());
        }
    };

    private static final int BAR_WIDTH_PX = 200;
    /**
     * Ten colours; the eleventh slice or detail line reuses the first colour.
     */
    private static final String[] SLICE_COLORS = {"#2f7ed8", "#8bbc21", "#f28f43", "#910000", "#1aadce",
            "#492970", "#77a1e5", "#c42525", "#a6c96a", "#0d233a"};

    private final FlowPanel bar = new FlowPanel();
    private final Label totalLabel = new Label();
    private final FlowPanel details = new FlowPanel();

    public AccountingChart() {
        bar.getElement().getStyle().setWidth(BAR_WIDTH_PX, Style.Unit.PX);
        bar.getElement().getStyle().setHeight(12, Style.Unit.PX);
        bar.getElement().getStyle().setBackgroundColor(APPStyle.getCss().gray2());
        // Keeps the inline-block slices on one line.
        bar.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
        totalLabel.addStyleName(APPStyle.getCss().label12_16_M());
        FlowPanel panel = new FlowPanel();
        panel.add(totalLabel);
        panel.add(bar);
        panel.add(details);
        initWidget(panel);
    }

    /**
     * @param plotData null clears the bar
     */
    protected void setPlotData(@Nullable PlotData plotData) {
        // Old slices are removed first, so each call redraws the whole bar.
        bar.clear();
        if (plotData == null) {
            return;
        }
        double sum = 0;
        for (DataPoint point : plotData.getDataPoints()) {
            sum += point.getX();
        }
        int index = 0;
        for (DataPoint point : plotData.getDataPoints()) {
            Label slice = new Label();
            slice.setTitle(point.getPointLabel());
            Style style = slice.getElement().getStyle();
            style.setDisplay(Style.Display.INLINE_BLOCK);
            style.setHeight(100, Style.Unit.PCT);
            // Width is x as a percentage of the sum: x values 30 and 10 give 75% and 25%. A sum of
            // 0, from no points or all-zero x values, gives every slice a width of 0.
            style.setWidth(sum > 0 ? point.getX() * 100 / sum : 0, Style.Unit.PCT);
            style.setBackgroundColor(SLICE_COLORS[index++ % SLICE_COLORS.length]);
            bar.add(slice);
        }
    }

    /**
     * @param details null clears the lines
     */
    protected void setDetails(@Nullable List<IdNamePair> details) {
        // A non-null list leaves the total label untouched; only null clears it.
        this.details.clear();
        if (details == null) {
            totalLabel.setText("");
            return;
        }
        int index = 0;
        for (IdNamePair detail : details) {
            Label line = new Label(detail.getId() + ": " + detail.getName());
            line.addStyleName(APPStyle.getCss().label12_18_R_g());
            // Left border in the colour of the slice at the same index.
            line.getElement().getStyle().setProperty("borderLeft",
                    "8px solid " + SLICE_COLORS[index++ % SLICE_COLORS.length]);
            line.getElement().getStyle().setPaddingLeft(4, Style.Unit.PX);
            this.details.add(line);
        }
    }

    public void setTotalLabel(String total) {
        totalLabel.setText(total);
    }
}

/*
 * Builds a row of chart legends: for each legend a coloured square mark and a grey title, placed
 * in one flow panel. The Builder appends mark and title pairs in the order of addLegend calls, and
 * build wraps that panel in the widget.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.plots;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A row of legends below a chart: a colour mark and a title each.
 */
public class ChartTableLegendBar extends Composite {

    /**
     * Holds a title and a colour string that addLegend sets as the CSS colour of the mark.
     */
    public static class ChartLegend {
        private final String title;
        private final String color;

        public ChartLegend(String title, String color) {
            this.title = title;
            this.color = color;
        }
    }

    /**
     * The builder keeps a single panel, so legends added after build() still go into the bar that
     * build() returned.
     */
    public static class Builder {
        private final FlowPanel bar = new FlowPanel();

        public Builder addLegend(ChartLegend legend) {
            // The square character is the mark; only its colour differs between legends.
            InlineLabel mark = new InlineLabel("\u25A0 ");
            mark.getElement().getStyle().setColor(legend.color);
            InlineLabel title = new InlineLabel(legend.title);
            title.addStyleName(APPStyle.getCss().label12_16_R_g());
            // The right margin on each title keeps it apart from the next legend's mark.
            title.getElement().getStyle().setMarginRight(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
            bar.add(mark);
            bar.add(title);
            return this;
        }

        public ChartTableLegendBar build() {
            return new ChartTableLegendBar(bar);
        }
    }

    private ChartTableLegendBar(FlowPanel bar) {
        initWidget(bar);
    }
}

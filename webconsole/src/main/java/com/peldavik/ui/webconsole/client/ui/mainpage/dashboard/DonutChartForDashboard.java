/*
 * Draws a single-value donut gauge as SVG through gwt-d3, with a percentage text label in the same
 * panel. The constructor builds the SVG group once. Each redrawChart call then clears the old
 * paths and appends three arcs: a full gray background ring, a gray arc for the unused remainder,
 * and a colored progress arc. The progress color comes from the subclass through
 * defineFillerColorByFraction, so each subclass sets its own color thresholds.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.svg.Arc;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

public abstract class DonutChartForDashboard extends Composite {

    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();

    static {
        // Make sure that widget css is injected once on page load:
        CSS.ensureInjected();
    }

    /**
     * With a 146 by 146 canvas, outerRadius is 73 and the ring runs from radius 53 to 73.
     */
    private static final int DONUT_CHART_WIDTH = 146;
    private static final int DONUT_CHART_HEIGHT = 146;
    private static final int RING_WIDTH = 20;
    /**
     * Because this is 0, arc1 and arc2 get the same radii (53 to 73), so the background ring and
     * the fill arcs lie exactly on top of each other.
     */
    private static final int BORDER_WIDTH = 0;

    private Selection chart;
    private Label percentLabel;

    public DonutChartForDashboard() {
        FlowPanel container = new FlowPanel();

        // D3 arcs are centered on the origin, so the group is translated by (73,73) to put the
        // donut in the middle of the SVG.
        chart = D3.select(container.getElement()).append("svg")
                .attr("width", DONUT_CHART_WIDTH).attr("height", DONUT_CHART_HEIGHT)
                .append("g").attr("transform", "translate(" + (DONUT_CHART_WIDTH / 2) + "," + (DONUT_CHART_HEIGHT / 2) + ")");
        percentLabel = new Label();
        percentLabel.setStyleName(CSS.percentLabel());
        percentLabel.addStyleName(APPStyle.getCss().label13_16_M());
        container.add(percentLabel);

        initWidget(container);
    }

    /**
     * usedPercent is a fraction, not a percent: 0.42 is formatted by the percent format as "42%".
     * The value is not clamped here, so any value above 0.99 draws a full progress ring.
     */
    public void redrawChart(double usedPercent){
        // Removes the paths from the previous call so repeated redraws do not stack arcs on top of
        // each other.
        chart.selectAll("path").remove();

        int outerRadius = Math.min(DONUT_CHART_WIDTH, DONUT_CHART_HEIGHT) / 2;
        Arc arc1 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH - BORDER_WIDTH)
                .outerRadius(outerRadius);
        Arc arc2 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH)
                .outerRadius(outerRadius - BORDER_WIDTH);


        percentLabel.setText(NumberFormat.getPercentFormat().format(usedPercent));

        String fillColor = defineFillerColorByFraction(usedPercent);

        Arc borderPath = Arc.constantArc().startAngle(0).endAngle(2 * Math.PI);
        chart.append("path").datum(borderPath).style("fill", APPStyle.getCss().gray2()).attr("d", arc1);

        // The remainder starts 0.0001 of a turn past the progress end so the two arcs do not
        // overlap. For 0.25 it starts at about 1.5714 rad and ends at 2π.
        Arc leftPath = Arc.constantArc().startAngle(2*Math.PI*(usedPercent+0.0001))
                .endAngle(2*Math.PI);
        chart.append("path").datum(leftPath).style("fill", APPStyle.getCss().gray2()).attr("d", arc2);

        // Above 0.99 the progress arc snaps to a closed ring, so 0.995 shows as full instead of
        // leaving a hairline gap. It is appended last and paints over the gray arcs.
        Arc progressPath = Arc.constantArc().endAngle(usedPercent>0.99?2*Math.PI:2*Math.PI*usedPercent);
        chart.append("path").datum(progressPath).style("fill", fillColor).attr("d", arc2);
    }

    /**
     * Receives the same fraction that was passed to redrawChart and returns the color string used
     * as the progress fill.
     */
    protected abstract String defineFillerColorByFraction(double fraction);

    public interface Resources extends ClientBundle {

        @Source("css/DonutChartForDashboard.css")
        Css css();

        public static interface Css extends CssResource {

            String percentLabel();
        }
    }
}

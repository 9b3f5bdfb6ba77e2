/*
 * Draws each series of a PlotDataSet as an SVG polyline in a 320 by 110 pixel area using D3.
 * setChartData first finds the shared x range and the largest y value over all points, then scales
 * every series into that area. Percent plots keep at least 0 to 100 on the y axis, and other plots
 * start at 0.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.core.Selection;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.DataPoint;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotData;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotSetup;

import java.util.List;

/**
 * Line graph of every series of a PlotDataSet over a common x range. Percent plots span 0 to 100
 * on y; other plots span 0 to their largest value. The first series is drawn in the primary graph
 * colour, the others in grey.
 */
public class LineGraph extends Composite {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 110;

    private final PlotSetup setup;
    private final Selection graph;

    public LineGraph(PlotSetup.Builder setupBuilder) {
        this.setup = setupBuilder.build();
        FlowPanel container = new FlowPanel();
        container.setTitle(setup.getTitle());
        graph = D3.select(container.getElement()).append("svg").attr("width", WIDTH).attr("height", HEIGHT);
        initWidget(container);
    }

    public void setChartData(PlotDataSet dataSet) {
        // Old lines are removed before the null check, so passing null clears the graph.
        graph.selectAll("polyline").remove();
        if (dataSet == null) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        // Percent plots start at 100, so the top edge means 100% unless some value goes above it.
        double maxY = setup.getValueUnit() == PlotSetup.ValueUnit.PERCENT ? 100 : 0;
        for (PlotData plotData : dataSet.getPlotDataMap().values()) {
            for (DataPoint point : plotData.getDataPoints()) {
                minX = Math.min(minX, point.getX());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
        }
        // A single x value, or no points at all, would give a zero or negative range; using 1
        // avoids dividing by zero and puts every point at x 0.
        double rangeX = maxX > minX ? maxX - minX : 1;
        double rangeY = maxY > 0 ? maxY : 1;
        // first turns false only after a line is drawn, so the primary colour goes to the first
        // non-empty series in the map's iteration order.
        boolean first = true;
        for (PlotData plotData : dataSet.getPlotDataMap().values()) {
            List<DataPoint> points = plotData.getDataPoints();
            if (points.isEmpty()) {
                continue;
            }
            StringBuilder coordinates = new StringBuilder();
            for (DataPoint point : points) {
                double x = (point.getX() - minX) / rangeX * WIDTH;
                // SVG y grows downward, so scaled values are subtracted from HEIGHT, and negative
                // values are clamped to the bottom edge. Example: a value of 50 on a percent plot
                // gives y = 110 - 50/100 * 110 = 55.
                double y = HEIGHT - Math.max(0, point.getY()) / rangeY * HEIGHT;
                coordinates.append(x).append(',').append(y).append(' ');
            }
            graph.append("polyline").attr("points", coordinates.toString().trim())
                    .style("fill", "none")
                    .style("stroke", first ? APPStyle.getCss().graphBlue1() : APPStyle.getCss().gray2())
                    .style("stroke-width", "1.5");
            first = false;
        }
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.plots;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of data points. Its y values can be scaled and capped.
 */
public class PlotData {

    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();
    private Double bottomCapY;
    private Double topCapY;

    public void addDataPoint(DataPoint point) {
        dataPoints.add(point);
        cap(point);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public List<Double> getYs() {
        List<Double> ys = new ArrayList<Double>();
        for (DataPoint point : dataPoints) {
            ys.add(point.getY());
        }
        return ys;
    }

    /**
     * Multiplies every y value, then caps it again.
     */
    public void multiplyByFactor(double factor) {
        for (DataPoint point : dataPoints) {
            point.setY(point.getY() * factor);
            cap(point);
        }
    }

    /**
     * No y value added or scaled from now on is below the cap.
     */
    public void setBottomCapY(double cap) {
        bottomCapY = cap;
    }

    /**
     * No y value added or scaled from now on is above the cap.
     */
    public void setTopCapY(double cap) {
        topCapY = cap;
    }

    private void cap(DataPoint point) {
        if (bottomCapY != null && point.getY() < bottomCapY) {
            point.setY(bottomCapY);
        }
        if (topCapY != null && point.getY() > topCapY) {
            point.setY(topCapY);
        }
    }
}

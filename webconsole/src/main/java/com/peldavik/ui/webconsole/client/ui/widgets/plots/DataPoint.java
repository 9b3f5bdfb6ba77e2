/*
 * One plot point with x, y and a label, made through a fluent Builder. Only code in this package
 * can change y after the point is built, e.g. when PlotData scales or caps it.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.plots;

/**
 * A point of a plot: x, y and the label shown for it.
 */
public class DataPoint {

    private double x;
    private double y;
    private String pointLabel;

    public static class Builder {
        /**
         * The builder fills one instance and build() returns that same object each time, so setter
         * calls after build() change points that are already built.
         */
        private final DataPoint point = new DataPoint();

        public Builder x(double x) {
            point.x = x;
            return this;
        }

        public Builder y(double y) {
            point.y = y;
            return this;
        }

        public Builder pointLabel(String pointLabel) {
            point.pointLabel = pointLabel;
            return this;
        }

        public DataPoint build() {
            return point;
        }
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Package-private so PlotData can scale and cap y values in place.
     */
    void setY(double y) {
        this.y = y;
    }

    public String getPointLabel() {
        return pointLabel;
    }
}

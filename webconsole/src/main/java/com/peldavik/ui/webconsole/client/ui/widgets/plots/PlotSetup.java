/*
 * Display settings of a graph: the value unit and number of decimals are fixed when the Builder is
 * created, and the title and the two flags that hide axis units are set through the Builder.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.plots;

/**
 * How a graph shows its data: unit and decimals of the values, title, and which axis units show.
 */
public class PlotSetup {

    public enum ValueUnit {
        PERCENT
    }

    private final ValueUnit valueUnit;
    private final int decimals;
    private String title;
    private boolean hideUnitOfY;
    private boolean hideUnitOfX;

    private PlotSetup(ValueUnit valueUnit, int decimals) {
        this.valueUnit = valueUnit;
        this.decimals = decimals;
    }

    /**
     * Each setter writes into the one PlotSetup made by the constructor, and build() returns that
     * instance, so later setter calls still change it.
     */
    public static class Builder {
        private final PlotSetup setup;

        /**
         * Title stays null and both hide flags stay false unless their setters are called.
         */
        public Builder(ValueUnit valueUnit, int decimals) {
            setup = new PlotSetup(valueUnit, decimals);
        }

        public Builder title(String title) {
            setup.title = title;
            return this;
        }

        public Builder hideUnitOfY(boolean hide) {
            setup.hideUnitOfY = hide;
            return this;
        }

        public Builder hideUnitOfX(boolean hide) {
            setup.hideUnitOfX = hide;
            return this;
        }

        public PlotSetup build() {
            return setup;
        }
    }

    public ValueUnit getValueUnit() {
        return valueUnit;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHideUnitOfY() {
        return hideUnitOfY;
    }

    public boolean isHideUnitOfX() {
        return hideUnitOfX;
    }
}

package com.peldavik.ui.webconsole.client.ui.widgets.plots;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named series of a chart.
 */
public class PlotDataSet {

    private final Map<String, PlotData> plotDataByKey = new LinkedHashMap<String, PlotData>();

    public void putPlotData(String key, PlotData plotData) {
        plotDataByKey.put(key, plotData);
    }

    /**
     * @return the series, or null when the set has none of that key
     */
    public PlotData getPlotData(String key) {
        return plotDataByKey.get(key);
    }

    public Map<String, PlotData> getPlotDataMap() {
        return plotDataByKey;
    }
}

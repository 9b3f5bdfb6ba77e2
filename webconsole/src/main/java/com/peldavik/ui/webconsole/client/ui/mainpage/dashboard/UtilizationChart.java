/*
 * Dashboard tile for either IO ("spindle") or metadata utilization, picked by the enum passed at
 * construction. It shows a donut with the latest percentage and a details table with a line graph
 * of the series. The base class factory methods createChartWidget and createDetailsWidget build
 * chart and spindleGraph. setData then looks up the series named after the enum constant, scales
 * it and redraws both widgets. setData dereferences both widgets, so it needs those factory
 * methods to have run first.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.ChartTableLegendBar;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotData;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotSetup;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class UtilizationChart extends DashboardChartContainer {
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();

    static {
        CSS.ensureInjected();
    }

    public interface Resources extends ClientBundle {
        @Source("css/UtilizationChart.css")
        Css css();

        interface Css extends CssResource {
            String chartCell();
        }
    }

    public enum UtilizationType {
        SPINDLE,
        METADATA
    }

    /**
     * Multipliers applied to the raw series: spindle 750 becomes 75, metadata 0.42 becomes 42.
     */
    public static final double SPINDLE_UTILIZATION_METRIC_FACTOR = 0.1;
    public static final double METADATA_UTILIZATION_METRIC_FACTOR = 100;

    private UtilizationType utilizationType;

    private Panel chartContainer;
    private DonutChartForDashboard chart;
    private LineGraph spindleGraph;

    @Inject
    public UtilizationChart(UtilizationType utilizationType) {
        // The title comes from a static helper because it must be known before the super call,
        // when no instance fields are set yet.
        super(getChartTitle(utilizationType), null, null);
        this.utilizationType = utilizationType;
    }

    public void setData(PlotDataSet inputSet) {
        if (inputSet == null) {
            return;
        }
        // The series key is the enum constant's name, for example "SPINDLE".
        PlotData utilizationData = inputSet.getPlotData(utilizationType.name());
        if (utilizationData != null) {
            // Caps of 0 and 100 are set on the series before it is multiplied by the type's
            // factor.
            utilizationData.setBottomCapY(0d);
            utilizationData.setTopCapY(100d);
            utilizationData.multiplyByFactor(getFactor(utilizationType));
        }
        // If the series is missing or empty, the donut keeps its previous drawing, but the line
        // graph below still receives the whole input set.
        List<Double> values = utilizationData != null ? utilizationData.getYs() : null;
        if (values != null && !values.isEmpty()) {
            chart.redrawChart(calculateFraction(values));
        }
        spindleGraph.setChartData(inputSet);
    }

    @Override
    protected Widget createChartWidget(@Nullable VolumeResolver vr, @Nullable ClientRepository cr) {
        chartContainer = new FlowPanel();
        chartContainer.setStyleName(CSS.chartCell());

        // Fill colour turns yellow only above 0.75; exactly 0.75 stays green.
        chart = new DonutChartForDashboard() {
            @Override
            protected String defineFillerColorByFraction(double fraction) {
                if (fraction > 0.75) {
                    return APPStyle.getCss().yellow();
                } else {
                    return APPStyle.getCss().green();
                }
            }
        };
        chartContainer.add(chart);

        return chartContainer;
    }

    @Override
    protected Widget createDetailsWidget() {
        DashboardPlotTable utilizationTable = new DashboardPlotTable() {
            @Override
            protected Widget createHeader() {
                return new Label(title);
            }

            @Override
            protected Widget createContent() {
                // The graph is built here for both utilization types; title is the one passed to
                // the base constructor.
                spindleGraph = new LineGraph(new PlotSetup.Builder(PlotSetup.ValueUnit.PERCENT, 1)
                        .title(title).hideUnitOfY(true).hideUnitOfX(true));
                return spindleGraph;
            }

            @Override
            protected Widget createFooter() {
                return new ChartTableLegendBar.Builder()
                        .addLegend(new ChartTableLegendBar.ChartLegend(title.toLowerCase(), APPStyle.getCss().graphBlue1())).build();
            }
        };
        utilizationTable.setRightHeaderLabel("(%)");
        return utilizationTable;
    }

    /**
     * Takes the last sample as a percentage: 42 gives 0.42 and 130 is capped to 1.0; negatives are
     * not floored, and the caller guarantees a non-empty list.
     */
    private static double calculateFraction(List<Double> values) {
        double lastValue = values.get(values.size() - 1);
        double fraction = lastValue / 100.0;
        if (fraction > 1.0) {
            return 1.0;
        } else {
            return fraction;
        }
    }

    /**
     * The default branch throws for any constant not listed; a null type fails earlier, since a
     * switch on a null enum throws NullPointerException.
     */
    private static double getFactor(UtilizationType type) {
        switch (type) {
            case METADATA:
                return METADATA_UTILIZATION_METRIC_FACTOR;
            case SPINDLE:
                return SPINDLE_UTILIZATION_METRIC_FACTOR;
            default:
                throw new IllegalStateException("Unknown utilization type: " + type);
        }
    }

    /**
     * Same dispatch as getFactor, returning the localized title for each type.
     */
    private static String getChartTitle(UtilizationType type) {
        switch (type) {
            case METADATA:
                return MESSAGES.metadataUtilization();
            case SPINDLE:
                return MESSAGES.spindleUtilization();
            default:
                throw new IllegalStateException("Unknown utilization type: " + type);
        }
    }


    public interface WidgetMessages extends Messages {
        @DefaultMessage("IO Utilization")
        @Description("Label for the chart title")
        String spindleUtilization();

        @DefaultMessage("Metadata Utilization")
        @Description("Label for the chart title")
        String metadataUtilization();

    }

}

/*
 * Shows data-device usage on the dashboard as a donut. It draws one full ring when only flash or
 * only HDD capacity is present, and two half-rings when both are (HDD on the right half, flash on
 * the left). The chart, label and table fields are set only in createChartWidget and
 * createDetailsWidget, so setData works only after both have run. setData chooses the layout from
 * the two capacities, calls the matching redrawChart overload, and fills the DeviceUsageTable with
 * the same numbers. Arc colors come from the getFillColor thresholds, which depend on the device
 * type.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.svg.Arc;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;

import javax.annotation.Nullable;

public class SsdAndHddUsageChart extends DashboardChartContainer {

    public interface WidgetMessages extends Messages {

        @DefaultMessage("Data Device Usage")
        @Description("Label for the chart title")
        String dataDeviceUsage();

        @DefaultMessage("Metadata Device Usage")
        @Description("Label for the chart title")
        String metadataDeviceUsage();

        @DefaultMessage("Flash")
        String flash();

        @DefaultMessage("HDD")
        String hdd();

        /**
         * Puts the label in a small gray line above the percentage. The doubled single quotes are
         * MessageFormat escaping and come out as single quotes.
         */
        @DefaultMessage("<div style=''color:#6C7688; font-size:11px''>{0}</div>{1}")
        String percentageTitle(String label, String percentage);
    }


    public interface Resources extends ClientBundle {

        @Source("css/SsdAndHddUsageChart.css")
        Css css();

        interface Css extends CssResource {

            String percentLabel();

            String percentLabelRight();

            String percentLabelLeft();

            String chartCell();

            String detailsContainer();
        }
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();

    static {
        // Make sure that widget css is injected once on page load:
        CSS.ensureInjected();
    }

    private static final int RING_WIDTH = 20;

    /**
     * Angle in radians trimmed from each end of the half-ring fills and progress arcs; 0.014 rad
     * is about 0.8 degrees.
     */
    private static final double BORDER_PADDING_ANGLE = 0.014;

    private static final int BORDER_WIDTH = 0;
    private static final int DONUT_CHART_WIDTH = 146;
    private static final int DONUT_CHART_HEIGHT = 146;
    private Panel chartContainer;
    private Selection chart;
    private HTML percentLabelRight;
    private FlowPanel detailsContainer;
    private HTML percentLabelLeft;
    private Label percentLabel;
    private DeviceUsageTable usageTable;

    public SsdAndHddUsageChart() {
        super(MESSAGES.dataDeviceUsage(), null, null);
    }

    /**
     * Either argument may be null; a null argument counts as zero capacity, zero usage and zero
     * change rate. For example, with hddData null and an SSD capacity of 500, the HDD capacity is
     * 0 and the flash-only ring is drawn.
     */
    public void setData(DeviceUsageData hddData, DeviceUsageData ssdData){
        long totalCapacitySSD = ssdData!=null?ssdData.getTotalCapacity():0;
        long totalCapacityHDD = hddData!=null?hddData.getTotalCapacity():0;

        long totalUsageSSD = ssdData!=null?ssdData.getTotalUsage():0;
        long totalUsageHDD = hddData!=null?hddData.getTotalUsage():0;

        double totalChangeRateSSD = ssdData!=null?ssdData.getTotalUsageChangeRate():0;
        double groupChangeRateHDD = hddData!=null?hddData.getTotalUsageChangeRate():0;

        // When both capacities are 0, the SSD-zero branch below is taken, so an empty HDD ring at
        // 0% is shown.
        if(totalCapacityHDD==0 || totalCapacitySSD==0) {
            if (totalCapacitySSD==0) {
                redrawChart(totalUsageHDD, totalCapacityHDD, DeviceDescriptor.DeviceHardwareType.ROTATING_DISK);
                usageTable.setUsageTable(totalUsageHDD, totalCapacityHDD,
                        groupChangeRateHDD, MESSAGES.hdd());
            } else {
                redrawChart(totalUsageSSD, totalCapacitySSD, DeviceDescriptor.DeviceHardwareType.SOLID_STATE_DISK);
                usageTable.setUsageTable(totalUsageSSD, totalCapacitySSD,
                        totalChangeRateSSD, MESSAGES.flash());
            }
        } else {
          // Both capacities are nonzero, so the split layout is used and the table receives both
          // sets of figures.
          redrawChart(totalUsageSSD, totalCapacitySSD, totalUsageHDD, totalCapacityHDD);
          usageTable.setUsageTable(totalUsageSSD, totalCapacitySSD, totalChangeRateSSD,
                  totalUsageHDD, totalCapacityHDD, groupChangeRateHDD);
        }
    }

    @Override
    protected Widget createChartWidget(@Nullable VolumeResolver volumeResolver,
                                       @Nullable ClientRepository client) {
        chartContainer = new FlowPanel();
        chartContainer.setStyleName(CSS.chartCell());
        
        // The group is translated to the SVG center (73,73) because D3 arcs are drawn around the
        // origin.
        chart = D3.select(chartContainer.getElement()).append("svg")
                .attr("width", DONUT_CHART_WIDTH).attr("height", DONUT_CHART_HEIGHT)
                .append("g").attr("transform",
                        "translate(" + (DONUT_CHART_WIDTH / 2) + "," + (DONUT_CHART_HEIGHT / 2) + ")");
        // percentLabel serves the single-ring layout and the left and right labels serve the split
        // layout; each redrawChart overload shows one set and hides the other.
        percentLabel = new Label();
        percentLabel.setStyleName(CSS.percentLabel());
        percentLabel.addStyleName(APPStyle.getCss().label13_16_M());
        chartContainer.add(percentLabel);

       
        percentLabelRight = new HTML();
        percentLabelRight.setStyleName(CSS.percentLabelRight());
        percentLabelRight.addStyleName(APPStyle.getCss().label13_16_M());
        chartContainer.add(percentLabelRight);

        percentLabelLeft = new HTML();
        percentLabelLeft.setStyleName(CSS.percentLabelLeft());
        percentLabelLeft.addStyleName(APPStyle.getCss().label13_16_M());

        chartContainer.add(percentLabelLeft);
        
        return chartContainer;
    }

    @Override
    protected Widget createDetailsWidget() {
       detailsContainer = new FlowPanel();
       detailsContainer.addStyleName(CSS.detailsContainer());
       usageTable = new DeviceUsageTable();
       // Stretches the usage table to the full width of the details panel.
       usageTable.getElement().getStyle().setWidth(100, Style.Unit.PCT);
       detailsContainer.add(usageTable);
       return detailsContainer;
    }

    /**
     * Each fraction is clamped to 1 so a progress arc never runs past its half-ring, and a zero
     * capacity gives 0%. For example, usage 120 of capacity 100 gives 1.
     */
    private void redrawChart(long totalUsageSSD, long totalCapacitySSD, long totalUsageHDD, long totalCapacityHDD){
        percentLabelLeft.setVisible(true);
        percentLabelRight.setVisible(true);
        percentLabel.setVisible(false);
        chart.selectAll("path").remove();

        int outerRadius = Math.min(DONUT_CHART_WIDTH, DONUT_CHART_HEIGHT) / 2;
        Arc arc1 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH - BORDER_WIDTH)
                .outerRadius(outerRadius);
        Arc arc2 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH)
                .outerRadius(outerRadius - BORDER_WIDTH);


        double usagePercentHDD = 0;
        double usagePercentSSD = 0;

        if(totalCapacityHDD != 0) {
            usagePercentHDD = (double) totalUsageHDD / totalCapacityHDD;
            if(usagePercentHDD > 1 ) {
                usagePercentHDD = 1;
            }
        }

        if(totalCapacitySSD!=0) {
            usagePercentSSD = (double)totalUsageSSD/totalCapacitySSD;
            if(usagePercentSSD>1) {
                usagePercentSSD =1;
            }
        }

        percentLabelRight.setHTML(
                MESSAGES.percentageTitle(MESSAGES.hdd(),
                        NumberFormat.getPercentFormat().format(usagePercentHDD)));
        percentLabelLeft.setHTML(MESSAGES.percentageTitle(MESSAGES.flash(),
                        NumberFormat.getPercentFormat().format(usagePercentSSD)));

        String fillColorHDD = getFillColor(usagePercentHDD, DeviceDescriptor.DeviceHardwareType.ROTATING_DISK);
        String fillColorSSD = getFillColor(usagePercentSSD, DeviceDescriptor.DeviceHardwareType.SOLID_STATE_DISK);

        // Angles are fractions of a turn, with D3 measuring clockwise from the top. The 0.003 gap
        // separates the halves at the top, and 0.495 ends the HDD half just before the bottom.
        // This makes the right border arc run from about 0.0189 to 3.110 rad.
        double gapBetweenPercentages = 0.003;
        double percentageBorderHDD = 0.495;

        Arc borderPath1 = Arc.constantArc()
                .startAngle(2*Math.PI*gapBetweenPercentages)
                .endAngle(Math.PI*2*percentageBorderHDD);
        chart.append("path").datum(borderPath1).style("fill", APPStyle.getCss().gray2()).attr("d", arc1);

        // Mirror of the right border: 0.505 to 0.997 of a turn, which is the left half.
        Arc borderPath2 = Arc.constantArc()
                .startAngle(Math.PI*2*(1-percentageBorderHDD))
                .endAngle(Math.PI*2*(1-gapBetweenPercentages));
        chart.append("path").datum(borderPath2).style("fill", APPStyle.getCss().gray2()).attr("d", arc1);

        Arc filler1 = Arc.constantArc()
                .startAngle(2*Math.PI*gapBetweenPercentages+BORDER_PADDING_ANGLE)
                .endAngle(2*Math.PI*percentageBorderHDD-BORDER_PADDING_ANGLE);
        chart.append("path").datum(filler1).style("fill", APPStyle.getCss().gray2()).attr("d", arc2);

        Arc filler2 = Arc.constantArc()
                .startAngle(Math.PI*2*(1-percentageBorderHDD)+BORDER_PADDING_ANGLE)
                .endAngle(Math.PI*2*(1-gapBetweenPercentages)-BORDER_PADDING_ANGLE);
        chart.append("path").datum(filler2).style("fill", APPStyle.getCss().gray2()).attr("d", arc2);

        // HDD progress is anchored at the bottom end of the right half and grows back toward the
        // top in proportion to usage. The half spans about 3.091 rad, so at 50% the arc runs from
        // about 3.110 − 1.546 + 0.014 = 1.578 rad to 3.096 rad.
        Arc progressPathHDD = Arc.constantArc()
                .startAngle(Math.PI*2*percentageBorderHDD - (2*Math.PI*percentageBorderHDD - Math.PI*2*gapBetweenPercentages)* usagePercentHDD +BORDER_PADDING_ANGLE)
                .endAngle(Math.PI*2*percentageBorderHDD-BORDER_PADDING_ANGLE);
        chart.append("path").datum(progressPathHDD).style("fill", fillColorHDD).attr("d", arc2);

        // Flash progress is anchored at the bottom of the left half (3.173 rad) and grows
        // clockwise toward the top. Here startAngle is the larger angle, so the padding signs are
        // reversed. At 50% the arc spans about 3.187 to 4.705 rad.
        Arc progressPathSDD = Arc.constantArc()
                .startAngle((Math.PI*2*(1-percentageBorderHDD)) +
                        (Math.PI*2*(1-gapBetweenPercentages)-Math.PI*2*(1-percentageBorderHDD))*usagePercentSSD
                            -BORDER_PADDING_ANGLE)
                .endAngle((Math.PI*2*(1-percentageBorderHDD))+BORDER_PADDING_ANGLE);
        chart.append("path").datum(progressPathSDD).style("fill", fillColorSSD).attr("d", arc2);

    }

    /**
     * Single-ring layout. Usage is clamped to 1, and a zero capacity shows 0% instead of dividing
     * by zero.
     */
    private void redrawChart(long totalUsage, long totalCapacity, DeviceDescriptor.DeviceHardwareType type){
        percentLabelLeft.setVisible(false);
        percentLabelRight.setVisible(false);
        percentLabel.setVisible(true);
        chart.selectAll("path").remove();

        int outerRadius = Math.min(DONUT_CHART_WIDTH, DONUT_CHART_HEIGHT) / 2;
        Arc arc1 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH - BORDER_WIDTH)
                .outerRadius(outerRadius);
        Arc arc2 = D3.svg().arc()
                .innerRadius(outerRadius - RING_WIDTH)
                .outerRadius(outerRadius - BORDER_WIDTH);

        double usagePercent = 0;
        if(totalCapacity != 0) {
            usagePercent = (double) totalUsage / totalCapacity;
        }
        if(usagePercent >1 ) {
            usagePercent = 1;
        }
        percentLabel.setText(NumberFormat.getPercentFormat().format(usagePercent));
        String fillColor = getFillColor(usagePercent, type);


        Arc borderPath = Arc.constantArc().startAngle(0).endAngle(2 * Math.PI);
        chart.append("path").datum(borderPath).style("fill", APPStyle.getCss().gray2()).attr("d", arc1);

        // The progress arc starts at angle 0 (the top) and covers usagePercent of a full turn.
        // Unlike DonutChartForDashboard, there is no snap to a full ring near 1.
        Arc progressPath = Arc.constantArc().endAngle(2*Math.PI*usagePercent);
        chart.append("path").datum(progressPath).style("fill", fillColor).attr("d", arc2);

        // Starts 0.0001 of a turn after the progress end so the gray remainder does not overlap
        // the colored arc.
        Arc leftPath = Arc.constantArc().startAngle(2*Math.PI*(usagePercent+0.0001))
                .endAngle(2*Math.PI);
        chart.append("path").datum(leftPath).style("fill", APPStyle.getCss().gray2()).attr("d", arc2);
    }


    /**
     * Above 0.9 the fill is red for either type. Flash turns yellow above 0.75 and HDD above 0.8;
     * all other values are green. So 0.78 is yellow for flash but green for HDD, and exactly 0.9
     * is not red because the comparisons are strict.
     */
    private static final String getFillColor(double percent, DeviceDescriptor.DeviceHardwareType type){
        if(percent> 0.9) {
            return APPStyle.getCss().red();
        } else if (percent> 0.75 &&  type== DeviceDescriptor.DeviceHardwareType.SOLID_STATE_DISK ||
        percent> 0.8 && type== DeviceDescriptor.DeviceHardwareType.ROTATING_DISK) {
            return APPStyle.getCss().yellow();
        } else {
            return APPStyle.getCss().green();
        }
    }
}

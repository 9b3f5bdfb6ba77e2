/*
 * Turns a top-consumer breakdown into plot points and a details list for an accounting chart,
 * adding an "others" point for usage not covered by the listed consumers. setTopConsumer is the
 * entry point. It hands a non-null consumer list and total to setData, which sorts the list with
 * the inherited TOP_ORDER and builds one data point and one detail per consumer. setData then
 * passes the plot data, the details and the formatted total label to the superclass. The unit
 * chosen at construction decides how every value is formatted.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.XssuiConstants;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.DataPoint;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotData;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class ConsumerAccountingChart extends AccountingChart {

  public enum Unit {
    BYTES, COUNTS
  }

  public interface WidgetMessages extends Messages {
    @DefaultMessage("others")
    String others();

    /**
     * Point label that joins a name and its formatted value with an en dash, the name first.
     */
    @DefaultMessage("{0} \u2013 {1}")
    String label(String name, String ratio);
  }

  private final static WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private Unit unit;

  /**
   * When true, the "others" entry also goes into the details list; it is plotted whenever its
   * usage is positive, whatever this flag says.
   */
  private boolean hasSingleConsumer;

  public ConsumerAccountingChart(Unit unit) {
    this(unit, false);
  }

  public ConsumerAccountingChart(Unit unit, boolean hasSingleConsumer) {
    this.unit = unit;
    this.hasSingleConsumer = hasSingleConsumer;
  }

  /**
   * A null consumer or a null total clears both plot data and details, and the total label is left
   * as it was.
   */
  public void setTopConsumer(@Nullable TopConsumer topConsumer,
                             @Nullable Long total) {
    if (topConsumer != null && total != null) {
      setData(topConsumer.getConsumers(), total);
    } else {
      setPlotData(null);
      setDetails(null);
    }
  }

  private void setData(@Nullable List<Consumer> topConsumers,
                       @Nullable Long total) {
    if (topConsumers != null && total != null) {
      // Sorts the caller's list in place, so the plot points and details follow TOP_ORDER.
      Collections.sort(topConsumers, TOP_ORDER);
      // TODO: should be immutable
      List<IdNamePair> details = Lists.newArrayList();
      PlotData plotData = new PlotData();
      long usedTotal = 0;
      for (Consumer consumer : topConsumers) {
        // Failure-domain entities are named by their failure domain type, and every other entity
        // by its identifier; the formatted usage becomes the detail's name.
        IdNamePair detail = new IdNamePair(consumer.getEntity().getType() == Entity.Type.FAILURE_DOMAIN ?
            consumer.getEntity().getFailureDomainType().name() :
            consumer.getEntity().getIdentifier(),
            formatValue(consumer.getUsage(), unit));
        details.add(detail);
        plotData.addDataPoint(new DataPoint.Builder()
                                  .x(consumer.getUsage())
                                  .pointLabel(MESSAGES.label(detail.getId(), detail.getName()))
                                  .build());
        usedTotal += consumer.getUsage();
      }

      // Example: a total of 100 with consumers of 60 and 30 gives others 10. If the listed usage
      // reaches or exceeds the total, the difference is zero or negative and no others point is
      // added.
      long othersUsage = total - usedTotal;
      if (othersUsage > 0) {
        IdNamePair othersDetail = new IdNamePair(MESSAGES.others(), formatValue(othersUsage, unit));
        // Add others
        plotData.addDataPoint(
            new DataPoint.Builder().x(othersUsage).pointLabel(MESSAGES.label(othersDetail.getId(),
                                                                             othersDetail.getName()))
                .build());
        if (hasSingleConsumer) {
          details.add(othersDetail);
        }
      }
      setPlotData(plotData);
      setDetails(details);
      super.setTotalLabel(formatValue(total, unit));
    } else {
      setPlotData(null);
      setDetails(null);
    }
  }

  /**
   * Takes a double, so long usages and totals widen implicitly. BYTES uses the decimal bytes
   * formatter and COUNTS the shared decimal-separator number format.
   */
  private static String formatValue(double value, Unit unit) {
    switch (unit) {
      case BYTES:
        return NumberUnitFormatter.getDecimalBytesFormat().format(value);
      case COUNTS:
        return XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(value);
    }
    // Reached only for a Unit constant that the switch does not list.
    throw new IllegalStateException("Unknown unit: " + unit);
  }
}

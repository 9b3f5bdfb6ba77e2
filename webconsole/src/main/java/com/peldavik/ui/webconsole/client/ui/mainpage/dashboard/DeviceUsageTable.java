/*
 * Formats usage figures as a table of labels, one row per device class: the class name, used of
 * total capacity as decimal bytes, and the change over one day. Each setter replaces all existing
 * rows.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;

/**
 * Usage figures beside a usage ring: one row per device class with its label, the used and total
 * capacity and the daily change of the usage.
 */
public class DeviceUsageTable extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * 86,400 seconds turns the per-second change rate into a daily change.
     */
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private final FlexTableExtended table;

    public DeviceUsageTable() {
        table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        initWidget(table);
    }

    public void setUsageTable(long usage, long capacity, double changeRate, String label) {
        table.removeAllRows();
        addRow(label, usage, capacity, changeRate);
    }

    /**
     * Two-class variant: the flash row always comes first, then the HDD row.
     */
    public void setUsageTable(long usageSsd, long capacitySsd, double rateSsd, long usageHdd, long capacityHdd,
            double rateHdd) {
        table.removeAllRows();
        addRow(MESSAGES.flash(), usageSsd, capacitySsd, rateSsd);
        addRow(MESSAGES.hdd(), usageHdd, capacityHdd, rateHdd);
    }

    private void addRow(String label, long usage, long capacity, double changeRatePerSecond) {
        // New rows go after the existing ones, which is why both setters clear the table first.
        int row = table.getRowCount();
        NumberUnitFormatter bytes = NumberUnitFormatter.getDecimalBytesFormat();
        // The rate is scaled to one day before formatting; zero and positive values get an
        // explicit '+' and negative ones get no added prefix. Example: 1,000 bytes per second
        // becomes 86,400,000 bytes per day, shown with a leading '+'.
        String rate = (changeRatePerSecond < 0 ? "" : "+") + bytes.format(changeRatePerSecond * SECONDS_PER_DAY);
        table.setWidget(row, 0, createLabel(label, APPStyle.getCss().label12_18_B()));
        table.setWidget(row, 1, createLabel(MESSAGES.usage(bytes.format(usage), bytes.format(capacity)),
                APPStyle.getCss().label12_18_R_g()));
        table.setWidget(row, 2, createLabel(MESSAGES.perDay(rate), APPStyle.getCss().label12_18_R_g()));
    }

    private static Label createLabel(String text, String style) {
        Label label = new Label(text);
        label.addStyleName(style);
        return label;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("{0} of {1}")
        String usage(String used, String capacity);

        @DefaultMessage("{0} / day")
        String perDay(String change);

        @DefaultMessage("Flash")
        String flash();

        @DefaultMessage("HDD")
        String hdd();
    }
}

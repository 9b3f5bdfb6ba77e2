package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * Charts side by side in one row; each chart's column comes from getChartPosition, not from the
 * order in which the charts are put.
 *
 * @param <K> chart key
 * @param <W> chart widget type
 */
public abstract class OneRowChartsContainer<K, W extends Widget> extends Composite {

    private final FlexTableExtended row = new FlexTableExtended(0);

    public OneRowChartsContainer() {
        row.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        initWidget(row);
    }

    protected abstract int getChartPosition(K key);

    public void putChartTable(K key, W chart) {
        int column = getChartPosition(key);
        row.setWidget(0, column, chart);
        row.getCellFormatter().setVerticalAlignment(0, column, HasVerticalAlignment.ALIGN_TOP);
    }
}

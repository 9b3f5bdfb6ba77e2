package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import javax.annotation.Nullable;

/**
 * Dashboard card: a title above a chart and, to its right, the chart's details. The constructor
 * calls both hooks, after the title is set, so subclasses may read the title there and find the
 * fields those hooks assign in place once the constructor returns.
 */
public abstract class DashboardChartContainer extends Composite {

    protected final String title;

    protected DashboardChartContainer(String title, @Nullable VolumeResolver volumeResolver,
            @Nullable ClientRepository clientRepository) {
        this.title = title;
        FlowPanel container = new FlowPanel();
        container.addStyleName(APPStyle.getCss().detailsChartContainer());

        Label header = new Label(title);
        header.addStyleName(APPStyle.getCss().labelTableBoxHeader());
        container.add(header);

        FlexTableExtended table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginBetweenConfigEntryColumns());
        table.setWidget(0, 0, createChartWidget(volumeResolver, clientRepository));
        table.setWidget(0, 1, createDetailsWidget());
        table.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        table.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
        container.add(table);

        initWidget(container);
    }

    protected abstract Widget createChartWidget(@Nullable VolumeResolver volumeResolver,
            @Nullable ClientRepository clientRepository);

    protected abstract Widget createDetailsWidget();
}

package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * Plot box of a dashboard card: a header line (title on the left, a unit or note on the right),
 * the plot and a footer. The three hooks run in the constructor, in that order.
 */
public abstract class DashboardPlotTable extends Composite {

    private final Label rightHeaderLabel = new Label();

    public DashboardPlotTable() {
        FlowPanel panel = new FlowPanel();

        FlexTableExtended header = new FlexTableExtended(0);
        header.setWidth("100%");
        header.addStyleName(APPStyle.getCss().label12_18_M_g());
        header.setWidget(0, 0, createHeader());
        rightHeaderLabel.addStyleName(APPStyle.getCss().labelAlignRight());
        header.setWidget(0, 1, rightHeaderLabel);
        header.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
        panel.add(header);

        panel.add(createContent());
        panel.add(createFooter());
        initWidget(panel);
    }

    public void setRightHeaderLabel(String text) {
        rightHeaderLabel.setText(text);
    }

    protected abstract Widget createHeader();

    protected abstract Widget createContent();

    protected abstract Widget createFooter();
}

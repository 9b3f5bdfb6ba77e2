package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Panel of the details shown below an expanded list entry.
 */
public class DetailsContainer extends FlowPanel {

    public DetailsContainer() {
        addStyleName(APPStyle.getCss().detailsChartContainer());
    }
}

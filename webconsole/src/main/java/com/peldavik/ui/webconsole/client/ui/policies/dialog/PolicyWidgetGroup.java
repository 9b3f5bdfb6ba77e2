package com.peldavik.ui.webconsole.client.ui.policies.dialog;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.PolicyWidget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A titled group of the policy edit panel: its policy widgets, then the widgets added with
 * addWidget (the add list), which stay when the policy widgets are cleared.
 */
public class PolicyWidgetGroup extends Composite {

    private final FlowPanel policyWidgets = new FlowPanel();
    private final FlowPanel otherWidgets = new FlowPanel();

    /**
     * @param withSeparator draws a line above the group
     */
    public PolicyWidgetGroup(String title, boolean withSeparator) {
        FlowPanel panel = new FlowPanel();
        Label titleLabel = new Label(title);
        titleLabel.addStyleName(APPStyle.getCss().formBoxTitle());
        panel.add(titleLabel);
        panel.add(policyWidgets);
        panel.add(otherWidgets);
        if (withSeparator) {
            panel.getElement().getStyle().setProperty("borderTop", "1px solid " + APPStyle.getCss().gray2());
        }
        panel.getElement().getStyle().setPaddingTop(APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
        initWidget(panel);
    }

    public void addWidget(Widget widget) {
        otherWidgets.add(widget);
    }

    public void addPolicyWidget(PolicyWidget widget) {
        policyWidgets.add(widget);
    }

    public void removePolicyWidget(PolicyWidget widget) {
        policyWidgets.remove(widget);
    }

    public boolean hasPolicyWidget() {
        return policyWidgets.getWidgetCount() > 0;
    }

    public void clearPolicyWidgets() {
        policyWidgets.clear();
    }
}

/*
 * Pairs an on/off Switch with a text label in a one-row table, the switch in column 0 and the
 * label in column 1, and forwards state calls to the switch. Callers that need change events
 * attach them through getSwitchWidget.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.Switch;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

public class SwitchEntry extends Composite {

    private Switch switchWidget;
    private Label label;

    public SwitchEntry(String labelText) {

        FlexTableExtended table = new FlexTableExtended(0);

        switchWidget = new Switch(Switch.Type.ON_OFF, Switch.SwitchSize.S);
        // The right margin spaces the switch from the label in the next cell.
        switchWidget.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        table.setWidget(0, 0, switchWidget);


        label = new Label(labelText);
        table.setWidget(0, 1, label);
        // The text style is set on the table cell rather than on the label, so the label picks it
        // up from its cell.
        table.getCellFormatter().addStyleName(0, 1, APPStyle.getCss().label14_16_R());
        initWidget(table);
    }

    public Switch getSwitchWidget() {
        return switchWidget;
    }

    public Label getLabel() {
        return label;
    }

    public void setSwitchOn(boolean on) {
        switchWidget.setSwitchOn(on);
    }

    /**
     * isTriggeringObserver is passed unchanged to the Switch, which applies the new state.
     */
    public void setSwitchOn(boolean on, boolean isTriggeringObserver) {
        switchWidget.setSwitchOn(on, isTriggeringObserver);
    }

    public boolean getValue() {
        return switchWidget.getValue();
    }

    public void setEnabled(boolean enabled) {
        switchWidget.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return switchWidget.isEnabled();
    }

}

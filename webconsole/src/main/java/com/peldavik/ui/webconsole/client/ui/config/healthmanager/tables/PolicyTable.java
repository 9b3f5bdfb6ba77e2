/*
 * Builds a box for one health manager policy: a check box carrying the title, an HTML note, and a
 * panel to which callers append item rows. Each addPolicyItem call turns a PolicyItem into its own
 * small table, appends it in call order and returns it, so the caller can show or hide it. The
 * check box state is the only value the box reads back; item values stay in the widgets the
 * callers pass in.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * Box of one health manager policy: an enable check box with the policy's title and note, and
 * the policy's items below.
 */
public class PolicyTable extends Composite {

    /**
     * One item: an optional label, value widget and unit in a row, with an optional notice below.
     */
    public static class PolicyItem {
        /**
         * Shown on a row of its own under the label, value and unit; null or empty leaves it out.
         */
        private final String notice;
        private final String label;
        private final String unit;
        /**
         * Placed between label and unit; null leaves that column out, so later cells move left.
         */
        private final Widget valueWidget;

        public PolicyItem(String notice, String label, String unit, Widget valueWidget) {
            this.notice = notice;
            this.label = label;
            this.unit = unit;
            this.valueWidget = valueWidget;
        }
    }

    private final CheckBox enableCheckBox;
    /**
     * Holds one table per added item, in the order they were added.
     */
    private final FlowPanel items = new FlowPanel();

    public PolicyTable(String title, String note, int width) {
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().configBox());
        panel.getElement().getStyle().setWidth(width, Style.Unit.PX);
        enableCheckBox = new CheckBox(title);
        enableCheckBox.addStyleName(APPStyle.getCss().contentBoxHeader());
        panel.add(enableCheckBox);
        // HTML, so the note's markup is rendered rather than shown as text.
        HTML noteLabel = new HTML(note);
        noteLabel.addStyleName(APPStyle.getCss().label12_16_R_g());
        panel.add(noteLabel);
        panel.add(items);
        initWidget(panel);
    }

    /**
     * @return the item's rows, so that callers can show or hide them
     */
    public FlexTableExtended addPolicyItem(PolicyItem item) {
        FlexTableExtended row = new FlexTableExtended(0);
        row.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        row.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        // Each part that is present takes the next column, so skipped parts leave no gaps: with no
        // label, the value widget sits in column 0 and the unit in column 1.
        int column = 0;
        if (!Strings.isNullOrEmpty(item.label)) {
            row.setWidget(0, column++, createLabel(item.label));
        }
        if (item.valueWidget != null) {
            row.setWidget(0, column++, item.valueWidget);
        }
        if (!Strings.isNullOrEmpty(item.unit)) {
            row.setWidget(0, column, createLabel(item.unit));
        }
        if (!Strings.isNullOrEmpty(item.notice)) {
            Label notice = createLabel(item.notice);
            notice.addStyleName(APPStyle.getCss().label12_16_R_g());
            // getRowCount is 1 once any of label, value or unit was set, which puts the notice on
            // the second row; with none of them set it is 0, and the notice takes the first row.
            row.setWidget(row.getRowCount(), 0, notice);
        }
        items.add(row);
        return row;
    }

    private static Label createLabel(String text) {
        Label label = new Label(text);
        label.addStyleName(APPStyle.getCss().label14_16_R());
        return label;
    }

    public void setEnableCheckBox(boolean enabled) {
        enableCheckBox.setValue(enabled);
    }

    public boolean getEnabled() {
        return enableCheckBox.getValue();
    }

    public void setReadOnly(boolean readOnly) {
        // Only the check box is locked; the item widgets are not touched here and stay as their
        // owner set them.
        enableCheckBox.setEnabled(!readOnly);
    }
}

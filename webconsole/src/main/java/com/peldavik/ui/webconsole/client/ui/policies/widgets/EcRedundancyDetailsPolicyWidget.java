/*
 * Edits the data and parity stripe counts of an EcRedundancyDetailsPolicy in a two row grid rather
 * than the titled block BlockPolicyWidget draws, and exposes that grid through getInlineGrid.
 * createPolicyWidget builds the grid, boxes and delete label, so every other method relies on it
 * having run. The delete label ends the first row; the second row has no third cell.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.IntegerBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.EcRedundancyDetailsPolicy;

/**
 * Editor for an EcRedundancyDetailsPolicy as an inline grid. Row 0: data stripes label, data
 * stripes, delete label; row 1: parity stripes.
 */
public class EcRedundancyDetailsPolicyWidget extends PolicyWidget
        implements PolicyGeneric<EcRedundancyDetailsPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private FlexTableExtended inlineGrid;
    private DeleteLabel deleteLabel;
    private IntegerBoxExtended dataStripesBox;
    private IntegerBoxExtended parityStripesBox;

    /**
     * Passes null user privileges to PolicyWidget; only the style is given.
     */
    public EcRedundancyDetailsPolicyWidget(PolicyWidgetStyle style) {
        super(style, null);
    }

    /**
     * Returns the grid itself, so changes made through it show in this widget.
     */
    public FlexTableExtended getInlineGrid() {
        return inlineGrid;
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteLabel.registerObserver(observer);
    }

    @Override
    public void setDefaults() {
        // Defaults to 8 data and 3 parity stripes, 11 stripes in all.
        dataStripesBox.setValue(8);
        parityStripesBox.setValue(3);
    }

    @Override
    public void setData(EcRedundancyDetailsPolicy policy) {
        // Unlike the check box widgets, both counts are copied even when null; only a null policy
        // leaves the boxes unchanged.
        if (policy != null) {
            dataStripesBox.setValue(policy.getDataStripeCount());
            parityStripesBox.setValue(policy.getParityStripeCount());
        }
    }

    @Override
    public EcRedundancyDetailsPolicy getPolicy() {
        // Both counts come straight from the boxes with no range check here, and validate reports
        // nothing, so whatever the boxes return reaches the policy.
        return new EcRedundancyDetailsPolicy.Builder()
                .dataStripeCount(dataStripesBox.getValue())
                .parityStripeCount(parityStripesBox.getValue()).build();
    }

    @Override
    public String validate() {
        // Returns null for every input; this widget makes no check of the counts.
        return null;
    }

    @Override
    public void showOperator(boolean show) {
        // not supported
    }

    @Override
    public void setOperatorValue(String operator) {
        // not supported
    }

    @Override
    protected Widget createPolicyWidget(PolicyWidgetStyle style) {
        inlineGrid = new FlexTableExtended(0);
        // Right padding from the style sheet spaces the label, box and delete label columns.
        inlineGrid.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        deleteLabel = new DeleteLabel();
        dataStripesBox = new IntegerBoxExtended();
        parityStripesBox = new IntegerBoxExtended();
        inlineGrid.setWidget(0, 0, new Label(MESSAGES.dataStripes()));
        inlineGrid.setWidget(0, 1, dataStripesBox);
        // A single delete label serves the whole widget; addRemoveClickObserver registers on it.
        inlineGrid.setWidget(0, 2, deleteLabel);
        inlineGrid.setWidget(1, 0, new Label(MESSAGES.parityStripes()));
        inlineGrid.setWidget(1, 1, parityStripesBox);
        return inlineGrid;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Erasure coding details")
        String policyTitle();

        @DefaultMessage("data stripes")
        String dataStripes();

        @DefaultMessage("parity stripes")
        String parityStripes();
    }
}

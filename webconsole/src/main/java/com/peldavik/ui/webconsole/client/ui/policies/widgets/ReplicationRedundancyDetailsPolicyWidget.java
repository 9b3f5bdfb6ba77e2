/*
 * Edits a ReplicationRedundancyDetailsPolicy inside a two-row grid, building its own layout by
 * extending PolicyWidget directly rather than BlockPolicyWidget. The PolicyWidget constructor
 * calls createPolicyWidget, which creates every input and the delete label and returns the grid
 * that becomes this widget. setData and getPolicy then map the four policy fields one to one onto
 * two integer boxes and two long boxes, and addRemoveClickObserver forwards to the grid's delete
 * label.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LongBox;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.IntegerBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.ReplicationRedundancyDetailsPolicy;

/**
 * Editor for a ReplicationRedundancyDetailsPolicy as an inline grid. Row 0: factor label, factor,
 * stripe width label, stripe width, delete label; row 1: block size and object size.
 */
public class ReplicationRedundancyDetailsPolicyWidget extends PolicyWidget
        implements PolicyGeneric<ReplicationRedundancyDetailsPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * None of the fields below has an initializer: createPolicyWidget assigns them while the
     * superclass constructor runs, and an initializer would run afterwards and reset them to null.
     */
    private FlexTableExtended inlineGrid;
    private DeleteLabel deleteLabel;
    private IntegerBoxExtended factorBox;
    private IntegerBoxExtended stripeWidthBox;
    private LongBox blockSizeBox;
    private LongBox objectSizeBox;

    public ReplicationRedundancyDetailsPolicyWidget(PolicyWidgetStyle style) {
        // No user privileges are passed, so the inherited userPrivileges field stays null.
        super(style, null);
    }

    public FlexTableExtended getInlineGrid() {
        return inlineGrid;
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        // deleteLabel is already set here, because the superclass constructor built it.
        return deleteLabel.registerObserver(observer);
    }

    @Override
    public void setDefaults() {
        factorBox.setValue(3);
        stripeWidthBox.setValue(1);
        // Null empties the long boxes, so a default policy has both sizes unset.
        blockSizeBox.setValue(null);
        objectSizeBox.setValue(null);
    }

    @Override
    public void setData(ReplicationRedundancyDetailsPolicy policy) {
        if (policy == null) {
            return;
        }
        // Every field is copied even when null, so a policy missing a value clears that box.
        factorBox.setValue(policy.getReplicationFactor());
        stripeWidthBox.setValue(policy.getStripeWidth());
        blockSizeBox.setValue(policy.getBlockSizeBytes());
        objectSizeBox.setValue(policy.getObjectSizeBytes());
    }

    @Override
    public ReplicationRedundancyDetailsPolicy getPolicy() {
        // LongBox returns null for empty or unparsable text, so such sizes reach the builder as
        // null.
        return new ReplicationRedundancyDetailsPolicy.Builder()
                .replicationFactor(factorBox.getValue())
                .stripeWidth(stripeWidthBox.getValue())
                .blockSizeBytes(blockSizeBox.getValue())
                .objectSizeBytes(objectSizeBox.getValue()).build();
    }

    @Override
    public String validate() {
        // No field is checked here, so this widget never reports an error text.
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
        // The grid and inputs are created here, during the superclass constructor, and the
        // returned grid is what PolicyWidget passes to initWidget; the style argument does not
        // change the layout.
        inlineGrid = new FlexTableExtended(0);
        inlineGrid.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        deleteLabel = new DeleteLabel();
        factorBox = new IntegerBoxExtended();
        stripeWidthBox = new IntegerBoxExtended();
        blockSizeBox = new LongBox();
        objectSizeBox = new LongBox();
        inlineGrid.setWidget(0, 0, new Label(MESSAGES.replicationFactor()));
        inlineGrid.setWidget(0, 1, factorBox);
        inlineGrid.setWidget(0, 2, new Label(MESSAGES.stripeWidth()));
        inlineGrid.setWidget(0, 3, stripeWidthBox);
        inlineGrid.setWidget(0, 4, deleteLabel);
        inlineGrid.setWidget(1, 0, new Label(MESSAGES.blockSize()));
        inlineGrid.setWidget(1, 1, blockSizeBox);
        inlineGrid.setWidget(1, 2, new Label(MESSAGES.objectSize()));
        inlineGrid.setWidget(1, 3, objectSizeBox);
        return inlineGrid;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Replication details")
        String policyTitle();

        @DefaultMessage("factor")
        String replicationFactor();

        @DefaultMessage("stripe width")
        String stripeWidth();

        @DefaultMessage("block size (bytes)")
        String blockSize();

        @DefaultMessage("object size (bytes)")
        String objectSize();
    }
}

/*
 * Edits the retention duration of a VolumeSnapshotRetentionPolicy in one labelled TimeBox.
 * createInputs builds the box, setDefaults or setData fill it, and getPolicy reads it back;
 * valueBox stays null until createInputs has run, so the other three methods depend on that order.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.shared.policies.VolumeSnapshotRetentionPolicy;

/**
 * Editor for a VolumeSnapshotRetentionPolicy: one duration.
 */
public class VolumeSnapshotRetentionPolicyWidget extends BlockPolicyWidget<VolumeSnapshotRetentionPolicy> {
    /**
     * GWT.create generates the Messages implementation, and the DefaultMessage texts are used
     * where no localized text exists.
     */
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private TimeBox valueBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        valueBox = new TimeBox(true, true, true, true, true);
        addEntry(MESSAGES.valueLabel(), valueBox);
    }

    @Override
    public void setDefaults() {
        valueBox.setValue(604800L);
    }

    @Override
    public void setData(VolumeSnapshotRetentionPolicy policy) {
        // A null policy or a null duration leaves the box as it was, keeping the default or an
        // earlier value.
        if (policy != null && policy.getRetentionDurationS() != null) {
            valueBox.setValue(policy.getRetentionDurationS());
        }
    }

    @Override
    public VolumeSnapshotRetentionPolicy getPolicy() {
        // Each call builds a new policy holding only the duration, read from the box as a long.
        return new VolumeSnapshotRetentionPolicy.Builder().retentionDurationS(valueBox.getLongValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Volume snapshot retention")
        String policyTitle();

        @DefaultMessage("Keep snapshots for")
        String valueLabel();
    }
}

/*
 * Edits the snapshot interval of a VolumeSnapshotFrequencyPolicy in one labelled TimeBox.
 * createInputs builds the box, setDefaults or setData fill it, and getPolicy reads it back;
 * valueBox stays null until createInputs has run, so the other three methods depend on that order.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.shared.policies.VolumeSnapshotFrequencyPolicy;

/**
 * Editor for a VolumeSnapshotFrequencyPolicy: one duration.
 */
public class VolumeSnapshotFrequencyPolicyWidget extends BlockPolicyWidget<VolumeSnapshotFrequencyPolicy> {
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
        valueBox.setValue(86400L);
    }

    @Override
    public void setData(VolumeSnapshotFrequencyPolicy policy) {
        // A null policy or a null interval leaves the box as it was, keeping the default or an
        // earlier value.
        if (policy != null && policy.getSnapshotIntervalS() != null) {
            valueBox.setValue(policy.getSnapshotIntervalS());
        }
    }

    @Override
    public VolumeSnapshotFrequencyPolicy getPolicy() {
        // Each call builds a new policy holding only the interval, read from the box as a long.
        return new VolumeSnapshotFrequencyPolicy.Builder().snapshotIntervalS(valueBox.getLongValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Volume snapshot frequency")
        String policyTitle();

        @DefaultMessage("Create a snapshot every")
        String valueLabel();
    }
}

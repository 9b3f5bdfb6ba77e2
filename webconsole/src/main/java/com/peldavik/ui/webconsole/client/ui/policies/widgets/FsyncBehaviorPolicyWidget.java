/*
 * Edits a FsyncBehaviorPolicy through one check box: createInputs adds it as a labelled entry,
 * setDefaults clears it, setData copies the ignore-fsync flag in, and getPolicy builds a new
 * policy from the box's state.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.FsyncBehaviorPolicy;

/**
 * Editor for a FsyncBehaviorPolicy: one switch.
 */
public class FsyncBehaviorPolicyWidget extends BlockPolicyWidget<FsyncBehaviorPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private CheckBox valueBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        valueBox = new CheckBox();
        addEntry(MESSAGES.valueLabel(), valueBox);
    }

    @Override
    public void setDefaults() {
        // Starts unchecked, so a new policy leaves ignoreFsync false until the user ticks the box.
        valueBox.setValue(false);
    }

    @Override
    public void setData(FsyncBehaviorPolicy policy) {
        // A null policy or null flag leaves the box unchanged, keeping the default or an earlier
        // value.
        if (policy != null && policy.getIgnoreFsync() != null) {
            valueBox.setValue(policy.getIgnoreFsync());
        }
    }

    @Override
    public FsyncBehaviorPolicy getPolicy() {
        return new FsyncBehaviorPolicy.Builder().ignoreFsync(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Fsync behavior")
        String policyTitle();

        @DefaultMessage("Ignore fsync")
        String valueLabel();
    }
}

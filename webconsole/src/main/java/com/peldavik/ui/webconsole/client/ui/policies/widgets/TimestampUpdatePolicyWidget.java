/*
 * Edits a TimestampUpdatePolicy through one check box mapped to updateAccessTime: createInputs
 * adds it as an entry, setDefaults clears it, setData copies the flag in, and getPolicy builds a
 * new policy from the box.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.TimestampUpdatePolicy;

/**
 * Editor for a TimestampUpdatePolicy: one switch.
 */
public class TimestampUpdatePolicyWidget extends BlockPolicyWidget<TimestampUpdatePolicy> {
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
        // Starts unchecked, so a new policy has updateAccessTime false.
        valueBox.setValue(false);
    }

    @Override
    public void setData(TimestampUpdatePolicy policy) {
        // A null policy or null flag keeps the box as setDefaults or an earlier call left it.
        if (policy != null && policy.getUpdateAccessTime() != null) {
            valueBox.setValue(policy.getUpdateAccessTime());
        }
    }

    @Override
    public TimestampUpdatePolicy getPolicy() {
        return new TimestampUpdatePolicy.Builder().updateAccessTime(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Timestamp update")
        String policyTitle();

        @DefaultMessage("Update access time")
        String valueLabel();
    }
}

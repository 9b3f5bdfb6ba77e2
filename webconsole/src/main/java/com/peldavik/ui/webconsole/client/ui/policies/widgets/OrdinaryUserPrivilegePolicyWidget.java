/*
 * Edits an OrdinaryUserPrivilegePolicy through one check box that maps to allowChangeOwner:
 * createInputs adds it as an entry, setDefaults clears it, setData copies the flag in, and
 * getPolicy builds a new policy from the box.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.OrdinaryUserPrivilegePolicy;

/**
 * Editor for a OrdinaryUserPrivilegePolicy: one switch.
 */
public class OrdinaryUserPrivilegePolicyWidget extends BlockPolicyWidget<OrdinaryUserPrivilegePolicy> {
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
        // Starts unchecked, so allowChangeOwner stays false in a new policy unless the box is
        // ticked.
        valueBox.setValue(false);
    }

    @Override
    public void setData(OrdinaryUserPrivilegePolicy policy) {
        // A null policy or null flag keeps the box's state from setDefaults or an earlier call.
        if (policy != null && policy.getAllowChangeOwner() != null) {
            valueBox.setValue(policy.getAllowChangeOwner());
        }
    }

    @Override
    public OrdinaryUserPrivilegePolicy getPolicy() {
        return new OrdinaryUserPrivilegePolicy.Builder().allowChangeOwner(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Ordinary user privilege")
        String policyTitle();

        @DefaultMessage("Allow ordinary users to change the owner")
        String valueLabel();
    }
}

/*
 * Edits the ACL switch of a WindowsSpecificSecurityPolicy as one labelled check box. createInputs
 * builds the box, setDefaults ticks it, setData copies a non-null flag, and getPolicy builds a new
 * policy from the box's state; valueBox stays null until createInputs has run, so the others
 * depend on that order.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.WindowsSpecificSecurityPolicy;

/**
 * Editor for a WindowsSpecificSecurityPolicy: one switch.
 */
public class WindowsSpecificSecurityPolicyWidget extends BlockPolicyWidget<WindowsSpecificSecurityPolicy> {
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
        valueBox.setValue(true);
    }

    @Override
    public void setData(WindowsSpecificSecurityPolicy policy) {
        // A null policy or a null flag leaves the box as it was, keeping the default or an earlier
        // value.
        if (policy != null && policy.getEnableAcls() != null) {
            valueBox.setValue(policy.getEnableAcls());
        }
    }

    @Override
    public WindowsSpecificSecurityPolicy getPolicy() {
        // Each call builds a new policy holding only the ACL flag.
        return new WindowsSpecificSecurityPolicy.Builder().enableAcls(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Windows specific security")
        String policyTitle();

        @DefaultMessage("Enable ACLs")
        String valueLabel();
    }
}

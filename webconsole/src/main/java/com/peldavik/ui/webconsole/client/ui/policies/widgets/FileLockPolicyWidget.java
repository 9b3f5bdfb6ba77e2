/*
 * Edits the enabled flag of a FileLockPolicy with one check box, which setDefaults checks.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.FileLockPolicy;

/**
 * Editor for a FileLockPolicy: one switch.
 */
public class FileLockPolicyWidget extends BlockPolicyWidget<FileLockPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * No initializer, because createInputs assigns it while the superclass is constructed and an
     * initializer would run afterwards and reset it.
     */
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
    public void setData(FileLockPolicy policy) {
        // A null policy or a null flag leaves the box in its earlier state, such as the one
        // setDefaults set.
        if (policy != null && policy.getEnabled() != null) {
            valueBox.setValue(policy.getEnabled());
        }
    }

    @Override
    public FileLockPolicy getPolicy() {
        // The built policy always holds the box state, even when the loaded one had no flag.
        return new FileLockPolicy.Builder().enabled(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("File lock")
        String policyTitle();

        @DefaultMessage("Enabled")
        String valueLabel();
    }
}

/*
 * Edits the directIo flag of a DiskIoPolicy with one check box, which, unlike the other switches
 * here, setDefaults leaves unchecked.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.DiskIoPolicy;

/**
 * Editor for a DiskIoPolicy: one switch.
 */
public class DiskIoPolicyWidget extends BlockPolicyWidget<DiskIoPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Assigned by createInputs during superclass construction, so it takes no initializer, which
     * would otherwise reset it.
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
        valueBox.setValue(false);
    }

    @Override
    public void setData(DiskIoPolicy policy) {
        // A null policy or a null directIo keeps the box as it stands.
        if (policy != null && policy.getDirectIo() != null) {
            valueBox.setValue(policy.getDirectIo());
        }
    }

    @Override
    public DiskIoPolicy getPolicy() {
        // The built policy always gets the box state as directIo.
        return new DiskIoPolicy.Builder().directIo(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Disk IO")
        String policyTitle();

        @DefaultMessage("Direct IO")
        String valueLabel();
    }
}

/*
 * Edits the computeOnClient flag of an EcParityPolicy with one check box, which setDefaults
 * checks.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.EcParityPolicy;

/**
 * Editor for a EcParityPolicy: one switch.
 */
public class EcParityPolicyWidget extends BlockPolicyWidget<EcParityPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Needs no initializer: createInputs fills it during superclass construction, and an
     * initializer would run afterwards and null it.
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
    public void setData(EcParityPolicy policy) {
        // Only a non-null computeOnClient changes the box; otherwise the earlier state stays.
        if (policy != null && policy.getComputeOnClient() != null) {
            valueBox.setValue(policy.getComputeOnClient());
        }
    }

    @Override
    public EcParityPolicy getPolicy() {
        // The box state always goes into computeOnClient, whether or not the loaded policy had a
        // value.
        return new EcParityPolicy.Builder().computeOnClient(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Erasure coding parity")
        String policyTitle();

        @DefaultMessage("Compute parity on client")
        String valueLabel();
    }
}

/*
 * Edits a RpcRetryOperationsPolicy through one TimeBox: createInputs adds it as an entry,
 * setDefaults writes 300, setData copies a non-null retryTimeoutS, and getPolicy reads the box
 * back as a long.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.shared.policies.RpcRetryOperationsPolicy;

/**
 * Editor for a RpcRetryOperationsPolicy: one duration.
 */
public class RpcRetryOperationsPolicyWidget extends BlockPolicyWidget<RpcRetryOperationsPolicy> {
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
        // 300 is written in the same unit that setData passes in from retryTimeoutS and that
        // getPolicy hands back to it.
        valueBox.setValue(300L);
    }

    @Override
    public void setData(RpcRetryOperationsPolicy policy) {
        // A null policy or null timeout keeps the current value.
        if (policy != null && policy.getRetryTimeoutS() != null) {
            valueBox.setValue(policy.getRetryTimeoutS());
        }
    }

    @Override
    public RpcRetryOperationsPolicy getPolicy() {
        // The box value goes to the builder without a range check.
        return new RpcRetryOperationsPolicy.Builder().retryTimeoutS(valueBox.getLongValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("RPC retry operations")
        String policyTitle();

        @DefaultMessage("Retry operations for")
        String valueLabel();
    }
}

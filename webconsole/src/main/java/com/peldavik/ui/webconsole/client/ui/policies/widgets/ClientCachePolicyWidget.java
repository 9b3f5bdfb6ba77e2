/*
 * Edits the enabled flag of a ClientCachePolicy with one check box, which setDefaults checks.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.peldavik.ui.webconsole.shared.policies.ClientCachePolicy;

/**
 * Editor for a ClientCachePolicy: one switch.
 */
public class ClientCachePolicyWidget extends BlockPolicyWidget<ClientCachePolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * No initializer: createInputs assigns it while BlockPolicyWidget builds the widget during
     * construction, and an initializer would run after the superclass constructor and reset it to
     * null.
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
    public void setData(ClientCachePolicy policy) {
        // A null policy or a null flag keeps the box's current state, which is the default only if
        // setDefaults ran first.
        if (policy != null && policy.getEnabled() != null) {
            valueBox.setValue(policy.getEnabled());
        }
    }

    @Override
    public ClientCachePolicy getPolicy() {
        // The box state is always written, so the built policy carries a flag even when the loaded
        // one had none.
        return new ClientCachePolicy.Builder().enabled(valueBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Client cache")
        String policyTitle();

        @DefaultMessage("Enabled")
        String valueLabel();
    }
}

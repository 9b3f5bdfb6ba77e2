/*
 * Edits the cacheTtlS value of a FileMetadataCachePolicy in one TimeBox. setDefaults puts 10 in
 * it, setData copies a non-null cacheTtlS, and getPolicy reads the box back with getLongValue.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.shared.policies.FileMetadataCachePolicy;

/**
 * Editor for a FileMetadataCachePolicy: one duration.
 */
public class FileMetadataCachePolicyWidget extends BlockPolicyWidget<FileMetadataCachePolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Set by createInputs during superclass construction, so it takes no initializer, which would
     * run later and reset it to null.
     */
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
        // The default is 10, in the same unit as the value setData copies from cacheTtlS and
        // getPolicy writes back.
        valueBox.setValue(10L);
    }

    @Override
    public void setData(FileMetadataCachePolicy policy) {
        // A null policy or a null cacheTtlS keeps the value already in the box.
        if (policy != null && policy.getCacheTtlS() != null) {
            valueBox.setValue(policy.getCacheTtlS());
        }
    }

    @Override
    public FileMetadataCachePolicy getPolicy() {
        // Whatever getLongValue returns goes into cacheTtlS unchanged, with no check in this
        // widget.
        return new FileMetadataCachePolicy.Builder().cacheTtlS(valueBox.getLongValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("File metadata cache")
        String policyTitle();

        @DefaultMessage("Cache metadata for")
        String valueLabel();
    }
}

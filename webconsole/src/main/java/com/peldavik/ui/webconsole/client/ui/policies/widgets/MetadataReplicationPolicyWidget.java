/*
 * Edits a MetadataReplicationPolicy through one integer box: createInputs adds it as an entry,
 * setDefaults fills in DEFAULT_REPLICATION_FACTOR, setData copies a non-null factor, and getPolicy
 * passes the box's current value to a new policy.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.IntegerBoxExtended;
import com.peldavik.ui.webconsole.shared.policies.MetadataReplicationPolicy;

/**
 * Editor for a MetadataReplicationPolicy: the number of metadata replicas.
 */
public class MetadataReplicationPolicyWidget extends BlockPolicyWidget<MetadataReplicationPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Value written by setDefaults; getPolicy returns 3 until the user edits the box or setData
     * overrides it.
     */
    private static final int DEFAULT_REPLICATION_FACTOR = 3;

    private IntegerBoxExtended replicationFactorBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        replicationFactorBox = new IntegerBoxExtended();
        addEntry(MESSAGES.replicationFactor(), replicationFactorBox);
    }

    @Override
    public void setDefaults() {
        replicationFactorBox.setValue(DEFAULT_REPLICATION_FACTOR);
    }

    @Override
    public void setData(MetadataReplicationPolicy policy) {
        // A null policy or null factor keeps the number currently in the box.
        if (policy != null && policy.getReplicationFactor() != null) {
            replicationFactorBox.setValue(policy.getReplicationFactor());
        }
    }

    @Override
    public MetadataReplicationPolicy getPolicy() {
        // No range check is made here: whatever IntegerBoxExtended returns for the text goes to
        // the builder as is.
        return new MetadataReplicationPolicy.Builder()
                .replicationFactor(replicationFactorBox.getValue()).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Metadata replication")
        String policyTitle();

        @DefaultMessage("Replication factor")
        String replicationFactor();
    }
}

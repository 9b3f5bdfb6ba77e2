/*
 * Shows a block for choosing a failure domain placement policy: a delete label plus one list box
 * of failure domain types, titled for either metadata or file placement. The constructor builds
 * the block into the container that createPolicyWidget makes and fills the list with most Type
 * constants. setData and setDefaults only move the list selection. getPolicy turns the selected
 * value back into a Type and builds a policy from it. The delete label's observers are how callers
 * learn that the user removed the block.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.DefaultPolicies;
import com.peldavik.ui.webconsole.shared.policies.FailureDomainPlacementPolicy;

public class FailureDomainPlacementPolicyWidget extends PolicyWidget
    implements
    PolicyGeneric<FailureDomainPlacementPolicy> {
    /**
     * Picks which title and description the block shows and which DefaultPolicies entry
     * setDefaults uses; the list of domain types is the same for both kinds.
     */
    public enum FailureDomainPlacementType {
        METADATA,
        FILE
    }

    public static interface WidgetMessages extends Messages {

        @DefaultMessage("Metadata failure domain placement")
        String metadataPolicyTitle();

        @DefaultMessage("File failure domain placement")
        String filePolicyTitle();

        @DefaultMessage("")
        String metadataPolicyDescription();

        @DefaultMessage("")
        String filePolicyDescription();

        @DefaultMessage("Place each replica in a different")
        String failureDomainItemLabel();
    }

    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private FailureDomainPlacementType type;

    private DeleteLabel deleteLabel;

    private ListBoxExtended failureDomainTypeListBox;

    private FlowPanel container;

    public FailureDomainPlacementPolicyWidget(final FailureDomainPlacementType policyType) {
        super();
        this.type = policyType;
        // Title and description start empty so the cell always gets a string, but a null
        // policyType would throw NullPointerException at the switch before they are used.
        String title = "";
        String description = "";
        switch (type) {
        case METADATA:
            title = MESSAGES.metadataPolicyTitle();
            description = MESSAGES.metadataPolicyDescription();
            break;
        case FILE:
            title = MESSAGES.filePolicyTitle();
            description = MESSAGES.filePolicyDescription();
            break;
        }
        deleteLabel = new DeleteLabel();
        final PolicyConfigBlockStyleEntryCell cell = new PolicyConfigBlockStyleEntryCell(title, description, deleteLabel);
        // container has no field initializer, so it must already hold the panel from
        // createPolicyWidget by this point, or this add throws NullPointerException.
        container.add(cell);

        final FlexTableExtended panel = new FlexTableExtended(0);
        cell.addWidget(panel);
        
        failureDomainTypeListBox = new ListBoxExtended();
        failureDomainTypeListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        failureDomainTypeListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
        // POWER_1, POWER_2 and METRO are only offered when an existing policy uses them (see setData)
        for (FailureDomainPlacementPolicy.Type failureDomainType : FailureDomainPlacementPolicy.Type
                .values()) {
            if ((failureDomainType != FailureDomainPlacementPolicy.Type.POWER_1)
                    && (failureDomainType != FailureDomainPlacementPolicy.Type.POWER_2)
                    && (failureDomainType != FailureDomainPlacementPolicy.Type.METRO)) {
                // The option text is the lower-case constant name and the stored value is the
                // exact name, so for example METRO would show "metro" and store "METRO", which
                // Type.valueOf in getPolicy maps back.
                failureDomainTypeListBox.addItem(failureDomainType.name().toLowerCase(),
                        failureDomainType.name());
            }
        }
        final DialogBoxEntry failureDomainTypeEntry = new DialogBoxEntry(MESSAGES.failureDomainItemLabel(),
                failureDomainTypeListBox, 327);
        panel.setWidget(0, 0, failureDomainTypeEntry);
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteLabel.registerObserver(observer);
    }

    @Override
    public void setData(FailureDomainPlacementPolicy policy) {
        // A null policy leaves the current selection as it is.
        if (policy == null){
            return;
        }
        if (policy.getType() != null) {
            switch (policy.getType()) {
            case POWER_1:
            case POWER_2:
            case METRO:
                // A hidden type is added to the list only when an existing policy uses it, so that
                // setSelectedValue below has an item to select and the policy can be saved back
                // unchanged.
                failureDomainTypeListBox.addItem(policy.getType().name().toLowerCase(),
                        policy.getType().name());
                break;
            default:
                break;
            }
            failureDomainTypeListBox.setSelectedValue(policy.getType().name());
        }
    }

    @Override
    public void setDefaults() {
        // Selects the default type of the matching kind; the name must match one of the items
        // added in the constructor to be selected.
        switch (type) {
        case METADATA:
            failureDomainTypeListBox.setSelectedValue(DefaultPolicies.METADATA_FAILURE_DOMAIN_PLACEMENT
                    .getType().name());
            break;
        case FILE:
            failureDomainTypeListBox.setSelectedValue(DefaultPolicies.FILE_FAILURE_DOMAIN_PLACEMENT
                    .getType().name());
            break;
        }
    }

    @Override
    public String validate() {
        // Every choice comes from the list, so there is nothing to reject and no message is
        // returned.
        return null;
    }

    @Override
    public FailureDomainPlacementPolicy getPolicy() {
        FailureDomainPlacementPolicy.Builder policyBuilder = new FailureDomainPlacementPolicy.Builder();
        
        // The stored item value is a Type name, so valueOf rebuilds the constant the user picked.
        policyBuilder.type(FailureDomainPlacementPolicy.Type.valueOf(failureDomainTypeListBox
                .getValue(failureDomainTypeListBox.getSelectedIndex())));
        return policyBuilder.build();
    }

    @Override
    public void showOperator(boolean show) {
    }

    @Override
    public void setOperatorValue(String text) {
    }

    @Override
    protected Widget createPolicyWidget(PolicyWidgetStyle style) {
        // Makes the panel that the constructor fills with the policy cell and returns it as this
        // widget's content.
        container = new FlowPanel();
        return container;
    }

}

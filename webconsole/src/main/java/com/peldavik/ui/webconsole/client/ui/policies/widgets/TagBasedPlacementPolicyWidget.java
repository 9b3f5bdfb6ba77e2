/*
 * Shows a block for editing a tag based placement policy for metadata or files: required and
 * forbidden device tag editors, a strict or relaxed choice and, for files only, a placement method
 * list. The constructor adds each control as a new table row. setTags hands the known device tags
 * to both editors and shows a notice when there are none. setData resets everything to setTags and
 * setDefaults first and then applies the given policy. getPolicy reads the controls back, falling
 * back to the default policy's lists when an editor is empty.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.fileplacement.tag.TagEditPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.DefaultPolicies;
import com.peldavik.ui.webconsole.shared.policies.TagBasedPlacementPolicy;

import java.util.ArrayList;
import java.util.List;

public class TagBasedPlacementPolicyWidget extends PolicyWidget
    implements
    PolicyGeneric<TagBasedPlacementPolicy> {

    public static interface WidgetMessages extends Messages {

        @DefaultMessage("Metadata tag based placement")
        String metadataPolicyTitle();

        @DefaultMessage("File tag based placement")
        String filePolicyTitle();

        @DefaultMessage("")
        String metadataPolicyDescription();

        @DefaultMessage("")
        String filePolicyDescription();

        @DefaultMessage("Required")
        String required();

        @DefaultMessage("Forbidden")
        String forbidden();

        @DefaultMessage("device tags")
        String tags();

        @DefaultMessage("(comma-separated)")
        String commaSeparated();

        @DefaultMessage("No device tags defined yet. Add tags to devices to restrict placement")
        @Description("Notice")
        String noTags();

        @DefaultMessage("any of")
        String anyOf();

        @DefaultMessage("all of")
        String allOf();

        @DefaultMessage("Required device tag interpretation")
        @Description("Item label")
        String softenTagRequirements();

        @DefaultMessage("strict - error when no space on matching device")
        @Description("List item")
        String strict();

        @DefaultMessage("relaxed - place on any device if no suitable devices available")
        @Description("List item")
        String relaxed();

        @DefaultMessage("Placement method")
        @Description("Item label")
        String placementMethod();

        @DefaultMessage("tag based")
        @Description("List item")
        String tagBased();

        @DefaultMessage("automatic HDD/SSD placement")
        @Description("List item")
        String automatic();
    }

    /**
     * Chooses the title, whether the placement method row exists, and which DefaultPolicies entry
     * supplies defaults and fallbacks.
     */
    public enum TagBasedPlacementType {
        METADATA,
        FILE
    }

    /**
     * UI form of the policy's softenTagRequirements flag: RELAXED stands for true and STRICT for
     * false, as the two converters at the end show.
     */
    enum TagRequirement {
        STRICT,
        RELAXED;
    }

    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Kept so that setData can pass the last known tag list to the editors again; it stays null
     * until setTags is first called.
     */
    private List<String> predefinedTags;

    private TagBasedPlacementType type;

    private DeleteLabel deleteLabel;

    private TagEditPanel requiredTags;
    private TagEditPanel forbiddenTags;

    private FlowPanel container;

    private HTML placementNotice;

    private ListBoxExtended softenTagRequirementsListBox;
    /**
     * Created only for FILE and null for METADATA, so every use of it is guarded by a FILE check.
     */
    private ListBoxExtended filePlacementMethod;

    public TagBasedPlacementPolicyWidget(final TagBasedPlacementType policyType) {
        super();
        this.type = policyType;
        String title = "";
        String description = "";
        // Switching on a null policyType throws NullPointerException, so the widget needs one of
        // the two kinds.
        switch (type) {
        case FILE:
            title = MESSAGES.filePolicyTitle();
            description = MESSAGES.filePolicyDescription();
            break;
        case METADATA:
            title = MESSAGES.metadataPolicyTitle();
            description = MESSAGES.metadataPolicyDescription();
            break;
        }

        deleteLabel = new DeleteLabel();
        final PolicyConfigBlockStyleEntryCell cell = new PolicyConfigBlockStyleEntryCell(title, description, deleteLabel);
        // container has no field initializer, so it must already hold the panel from
        // createPolicyWidget by this point, or this add throws NullPointerException.
        container.add(cell);

        final FlexTableExtended panel = new FlexTableExtended(0);
        cell.addWidget(panel);

        // Each control is placed at the current row count, which appends it below the previous
        // one, so FILE blocks get five rows and METADATA blocks four.
        int row = panel.getRowCount();
        placementNotice = new HTML(MESSAGES.noTags());
        // Hidden until setTags reports a null or empty tag list.
        placementNotice.setVisible(false);
        panel.setWidget(row, 0, placementNotice);
        panel.getCellFormatter().addStyleName(row, 0, APPStyle.getCss().label12_18_M_g());

        if (policyType == TagBasedPlacementType.FILE) {
            row = panel.getRowCount();
            this.filePlacementMethod = new ListBoxExtended();
            filePlacementMethod.addStyleName(APPStyle.getCss().formBoxListBox());
            filePlacementMethod.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
            filePlacementMethod.addItem(MESSAGES.tagBased(), TagBasedPlacementPolicy.AutomaticConstraints.NONE.name());
            filePlacementMethod.addItem(MESSAGES.automatic(),
                    TagBasedPlacementPolicy.AutomaticConstraints.AUTOMATIC_HDD_SSD.name());
            final DialogBoxEntry item = new DialogBoxEntry(MESSAGES.placementMethod(),
                    filePlacementMethod, 327);
            panel.setWidget(row, 0, item);
        }

        row = panel.getRowCount();
        requiredTags = new TagEditPanel();
        final DialogBoxEntry requiredTagsEntry = new DialogBoxEntry(MESSAGES.required() + " " + MESSAGES.tags()
                + " (" + MESSAGES.anyOf() + ")", requiredTags,
                327);
        panel.setWidget(row, 0, requiredTagsEntry);

        row = panel.getRowCount();
        forbiddenTags = new TagEditPanel();
        final DialogBoxEntry forbiddenTagsEntry = new DialogBoxEntry(MESSAGES.forbidden()
                + " " + MESSAGES.tags() + " (" + MESSAGES.allOf() + ")",
                forbiddenTags, 327);
        panel.setWidget(row, 0, forbiddenTagsEntry);

        row = panel.getRowCount();
        softenTagRequirementsListBox = new ListBoxExtended();
        softenTagRequirementsListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        softenTagRequirementsListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
        softenTagRequirementsListBox.addItem(MESSAGES.strict(), TagRequirement.STRICT.name());
        softenTagRequirementsListBox.addItem(MESSAGES.relaxed(), TagRequirement.RELAXED.name());
        final DialogBoxEntry softenTagRequirementsEntry = new DialogBoxEntry(MESSAGES.softenTagRequirements(),
                softenTagRequirementsListBox, 327);
        panel.setWidget(row, 0, softenTagRequirementsEntry);

    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteLabel.registerObserver(observer);
    }

    public void setTags(List<String> tags) {
        predefinedTags = tags;
        // The notice is shown both for null and for an empty list, so a caller that never sets
        // tags sees it after setData.
        placementNotice.setVisible(tags == null || tags.isEmpty());
        requiredTags.setPredefinedTags(tags);
        forbiddenTags.setPredefinedTags(tags);
    }

    @Override
    public void setData(TagBasedPlacementPolicy policy) {
        // setTags and setDefaults run before the null check, so even setData(null) resets every
        // control to the default policy and refreshes the notice.
        setTags(predefinedTags);
        setDefaults();
        if (policy == null) {
            return;
        }
        requiredTags.setData(policy.getRequiredTags());
        forbiddenTags.setData(policy.getForbiddenTags());
        // The primitive flag maps true to RELAXED and false to STRICT, and that name is the value
        // stored for the matching item.
        softenTagRequirementsListBox.setSelectedValue(convertToTagRequirementEnum(
                policy.getSoftenTagRequirementsAsPrimitive()).name());
        // A file policy with no automatic constraints keeps the placement method chosen by
        // setDefaults.
        if (type == TagBasedPlacementType.FILE && policy.getAutomaticConstraints() != null) {
            filePlacementMethod.setSelectedValue(policy.getAutomaticConstraints().name());
        }
    }

    @Override
    public void setDefaults() {
        // These locals shadow the fields of the same names, which is why the editors are reached
        // through this. at the end.
        List<String> forbiddenTags = null;
        List<String> requiredTags = null;
        switch (type) {
        case METADATA:
            forbiddenTags = DefaultPolicies.METADATA_TAG_BASED_PLACEMENT.getForbiddenTags();
            requiredTags = DefaultPolicies.METADATA_TAG_BASED_PLACEMENT.getRequiredTags();
            softenTagRequirementsListBox.setSelectedValue(convertToTagRequirementEnum(
                    DefaultPolicies.METADATA_TAG_BASED_PLACEMENT.getSoftenTagRequirementsAsPrimitive()).name());
            break;
        case FILE:
            forbiddenTags = DefaultPolicies.FILE_TAG_BASED_PLACEMENT.getForbiddenTags();
            requiredTags = DefaultPolicies.FILE_TAG_BASED_PLACEMENT.getRequiredTags();
            softenTagRequirementsListBox.setSelectedValue(convertToTagRequirementEnum(
                    DefaultPolicies.FILE_TAG_BASED_PLACEMENT.getSoftenTagRequirementsAsPrimitive()).name());
            // String.valueOf yields the constant name, the same text stored as the item values in
            // the constructor.
            filePlacementMethod.setSelectedValue(String.valueOf(DefaultPolicies.FILE_TAG_BASED_PLACEMENT
                    .getAutomaticConstraints()));
            break;
        }
        // Both editors are reset here even if the default lists are null, which clears any tags
        // left from earlier input.
        this.requiredTags.setData(requiredTags);
        this.forbiddenTags.setData(forbiddenTags);
    }

    @Override
    public String validate() {
        return null;
    }

    @Override
    public TagBasedPlacementPolicy getPolicy() {
        TagBasedPlacementPolicy.Builder policyBuilder = new TagBasedPlacementPolicy.Builder();

        // Typed tags are copied into a new list, so the built policy does not share the editor's
        // collection.
        if (!this.forbiddenTags.getTags().isEmpty()) {
            policyBuilder.forbiddenTags(Lists.newArrayList(this.forbiddenTags.getTags()));
        } else {
            List<String> forbiddenTagsList = null;
            switch (type) {
            case METADATA:
                forbiddenTagsList = DefaultPolicies.METADATA_TAG_BASED_PLACEMENT.getForbiddenTags();
                break;
            case FILE:
                forbiddenTagsList = DefaultPolicies.FILE_TAG_BASED_PLACEMENT.getForbiddenTags();
                break;
            }
            // An empty editor falls back to the default policy's forbidden tags, and to an empty
            // list when that is null, so the builder always receives a list.
            policyBuilder.forbiddenTags(forbiddenTagsList == null ? new ArrayList<String>()
                    : forbiddenTagsList);
        }

        if (!this.requiredTags.getTags().isEmpty()) {
            policyBuilder.requiredTags(Lists.newArrayList(this.requiredTags.getTags()));
            // The strict or relaxed choice is stored only when required tags were typed; for
            // example, with no required tags a RELAXED selection is not set on the builder at all.
            policyBuilder.softenTagRequirements(convertTagRequirementToBoolean(TagRequirement
                            .valueOf(softenTagRequirementsListBox.getSelectedValueAsString())));
        } else {
            List<String> requiredTagsList = null;
            switch (type) {
            case METADATA:
                requiredTagsList = DefaultPolicies.METADATA_TAG_BASED_PLACEMENT.getRequiredTags();
                break;
            case FILE:
                requiredTagsList = DefaultPolicies.FILE_TAG_BASED_PLACEMENT.getRequiredTags();
                break;
            }
            // Same fallback as for forbidden tags: the default required tags, or an empty list
            // when that is null.
            policyBuilder.requiredTags(requiredTagsList == null ? new ArrayList<String>()
                    : requiredTagsList);
        }

        switch (type) {
        case METADATA:
            break;
        case FILE:
            final String value = filePlacementMethod.getSelectedValueAsString();
            // Item values are AutomaticConstraints names, so valueOf maps the selection back to
            // NONE or AUTOMATIC_HDD_SSD.
            policyBuilder.automaticConstraints(TagBasedPlacementPolicy.AutomaticConstraints.valueOf(value));
            break;
        }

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

    /**
     * true means the tag requirements may be relaxed, so it maps to RELAXED and false maps to
     * STRICT.
     */
    private TagRequirement convertToTagRequirementEnum(final boolean value) {
        if (value) {
            return TagRequirement.RELAXED;
        }
        return TagRequirement.STRICT;
    }

    private boolean convertTagRequirementToBoolean(final TagRequirement value) {
        switch (value) {
        case RELAXED:
            return true;
        case STRICT:
            return false;
        }
        // Both current constants return inside the switch; this throw lets the method compile
        // because the switch alone does not end every path.
        throw new IllegalStateException("Unknown tag requirement: " + value);
    }
}

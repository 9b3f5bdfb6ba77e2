/*
 * Dialog that edits a policy rule draft. The constructor fills the name, description, enabled,
 * volume and tenant fields from the given rule or from defaults, then adds either a preset list
 * box or a scrolling PoliciesEditPanel, and finally shows itself centred. Exactly one of
 * presetListBox and policiesEditPanel is set, and processYesClick branches on which one to take
 * either the chosen preset or the validated policies. The scope is editable only when it fits the
 * two single-id boxes; otherwise the boxes are disabled and the original scope is copied unchanged
 * into the result. On success the built rule goes to the observers and the dialog hides.
 */
package com.peldavik.ui.webconsole.client.ui.policies.dialog;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.TenantSuggestionBox;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.VolumeSuggestionBox;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;
import com.peldavik.ui.webconsole.shared.policies.TenantScope;
import com.peldavik.ui.webconsole.shared.policies.VolumeScope;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Creates or edits a policy rule: name, description, enabled, the volume or tenant it applies to
 * (none: all volumes) and either a predefined preset or the own policies of PoliciesEditPanel.
 * Shows itself; confirming tells the rule (with the uuid of the edited rule) to the observers.
 */
public class PolicyRuleDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("New policy rule")
        String newTitle();

        @DefaultMessage("Edit policy rule")
        String editTitle();

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Description")
        String description();

        @DefaultMessage("Enabled")
        String enabled();

        @DefaultMessage("Volume")
        String volume();

        @DefaultMessage("Tenant")
        String tenant();

        @DefaultMessage("Preset")
        String preset();

        @DefaultMessage("The rule applies to all volumes if neither a volume nor a tenant is given.")
        String scopeHelp();

        @DefaultMessage("Please enter a name.")
        String nameMissing();

        @DefaultMessage("Please add at least one policy.")
        String policiesMissing();
    }

    private final Observable<PolicyRule> policyRuleObservable = Observable.createObservable();
    /**
     * Null when creating a rule. When editing, its uuid is carried into the built rule.
     */
    @Nullable
    private final PolicyRule rule;
    /**
     * The preset list box stores indexes into this list as item values, so the list must keep its
     * order while the dialog is open.
     */
    private final List<PolicyPreset> presets;
    private final TextBox nameBox = new TextBox();
    private final TextBox descriptionBox = new TextBox();
    private final CheckBox enabledBox = new CheckBox();
    private final VolumeSuggestionBox volumeBox = new VolumeSuggestionBox(VolumeSuggestionBox.InputType.NAME);
    private final TenantSuggestionBox tenantBox = new TenantSuggestionBox(TenantSuggestionBox.InputType.NAME);
    /**
     * Computed once from the original scope and used both to enable the boxes and to pick the
     * scope source in processYesClick.
     */
    private final boolean scopeEditable;
    /**
     * Set only in preset mode; policiesEditPanel is set only otherwise.
     */
    @Nullable
    private ListBoxExtended presetListBox;
    @Nullable
    private PoliciesEditPanel policiesEditPanel;

    /**
     * @param rule the rule to edit, null for a new one
     * @param predefined a preset instead of own policies
     */
    public PolicyRuleDialogBox(@Nullable PolicyRule rule, boolean predefined, List<PolicyPreset> presets,
            List<String> deviceTags, UserPrivileges userPrivileges, TenantResolver tenantResolver,
            VolumeResolver volumeResolver) {
        this.rule = rule;
        this.presets = presets;
        setText(rule == null ? MESSAGES.newTitle() : MESSAGES.editTitle());
        getConfirmButton().setText(rule == null ? SharedMessages.MESSAGES.create() : SharedMessages.MESSAGES.save());
        getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());

        nameBox.addStyleName(APPStyle.getCss().inputField());
        descriptionBox.addStyleName(APPStyle.getCss().inputField());
        // A new rule starts enabled; an existing rule keeps its own setting.
        enabledBox.setValue(rule == null || rule.getEnabledAsPrimitive());
        addDialogEntry(MESSAGES.name(), nameBox, 160);
        addDialogEntry(MESSAGES.description(), descriptionBox, 160);
        addDialogEntry(MESSAGES.enabled(), enabledBox, 160);

        volumeBox.setOracle(Lists.newArrayList(volumeResolver.getVolumeUuidSet()), volumeResolver);
        tenantBox.setOracle(tenantResolver.getTenantIds(), tenantResolver);
        PolicyScope scope = rule == null ? null : rule.getScope();
        // Must be computed before the boxes are filled and enabled below.
        scopeEditable = isEditable(scope);
        if (rule != null) {
            nameBox.setValue(Strings.nullToEmpty(rule.getName()));
            descriptionBox.setValue(Strings.nullToEmpty(rule.getDescription()));
        }
        // Only the first volume and the first tenant are shown. isEditable guarantees there is at
        // most one of each and that its id is not null.
        if (scope != null && scopeEditable) {
            if (scope.getVolumes() != null && !scope.getVolumes().isEmpty()) {
                String uuid = scope.getVolumes().get(0).getUuid();
                volumeBox.setText(uuid, volumeResolver.getVolumeName(uuid));
            }
            if (scope.getTenants() != null && !scope.getTenants().isEmpty()) {
                String id = scope.getTenants().get(0).getTenantId();
                tenantBox.setText(id, tenantResolver.getTenantName(id));
            }
        }
        // A non-editable scope is still shown through its fields, but it cannot be changed and is
        // kept as it is on save.
        volumeBox.setEnabled(scopeEditable);
        tenantBox.setEnabled(scopeEditable);
        addDialogEntry(MESSAGES.volume(), volumeBox, 160);
        addDialogEntry(MESSAGES.tenant(), tenantBox, 160);
        setInfoMessage(MESSAGES.scopeHelp(), false);

        // Preset mode applies when it is requested or when the edited rule already has a preset.
        // For example, editing a preset rule with predefined set to false still shows the preset
        // list.
        if (predefined || (rule != null && rule.getPolicyPreset() != null)) {
            presetListBox = new ListBoxExtended();
            presetListBox.addStyleName(APPStyle.getCss().formBoxListBox());
            for (int i = 0; i < presets.size(); i++) {
                // The item value is the index as text. The edited rule's preset is selected by
                // matching name; if no name matches, the selection is left as the list box sets
                // it.
                presetListBox.addItem(presets.get(i).getName(), String.valueOf(i));
                if (rule != null && rule.getPolicyPreset() != null
                        && presets.get(i).getName().equals(rule.getPolicyPreset().getName())) {
                    presetListBox.setSelectedIndex(i);
                }
            }
            addDialogEntry(MESSAGES.preset(), presetListBox, 160);
        } else {
            // Receives the rule, which may be null for a new rule, together with the device tags.
            policiesEditPanel = new PoliciesEditPanel(userPrivileges);
            policiesEditPanel.setData(rule, deviceTags);
            final ScrollPanel scrollPanel = new ScrollPanel(policiesEditPanel);
            // Limits the policies area to half the viewport height so the dialog buttons stay
            // reachable.
            scrollPanel.getElement().getStyle().setProperty("maxHeight", "50vh");
            // The edit panel reports an offset, and the scroll panel moves there.
            policiesEditPanel.addScrollToObserver(new Observer<Integer>() {
                @Override
                public void update(Integer offsetTop) {
                    scrollPanel.setVerticalScrollPosition(offsetTop);
                }
            });
            addDialogEntry(scrollPanel);
        }
        // Constructing the dialog also displays it.
        showCentered();
    }

    public HandlerRegistration addPolicyRuleObserver(Observer<PolicyRule> observer) {
        return policyRuleObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // The name is trimmed, so a name of only spaces counts as missing and the dialog stays
        // open.
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) {
            setErrorMessage(MESSAGES.nameMissing());
            return;
        }
        // A null uuid marks a new rule. When the scope is not editable, rule is never null here,
        // because a null rule gives a null scope, which is editable.
        PolicyRule.Builder builder = new PolicyRule.Builder()
                .uuid(rule == null ? null : rule.getUuid())
                .name(name)
                .description(descriptionBox.getValue().trim())
                .enabled(enabledBox.getValue())
                .scope(scopeEditable ? createScope() : rule.getScope());
        if (presetListBox != null) {
            // With no preset selected, the click does nothing and shows no message.
            if (presetListBox.getSelectedIndex() < 0) {
                return;
            }
            // The selected index equals the index into presets, because items were added in list
            // order.
            builder.policyPreset(presets.get(presetListBox.getSelectedIndex()));
        } else {
            // Runs before getPolicies, and its own error text is shown as given.
            String error = policiesEditPanel.validate();
            if (error != null) {
                setErrorMessage(error);
                return;
            }
            Policies policies = policiesEditPanel.getPolicies();
            // Null means no policy was added, which is reported as missing policies.
            if (policies == null) {
                setErrorMessage(MESSAGES.policiesMissing());
                return;
            }
            builder.policies(policies);
        }
        // Observers are notified before the dialog hides, and only after every check has passed.
        policyRuleObservable.notifyObservers(builder.build());
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Asks each input widget whether it takes the key. policiesEditPanel is null in preset
        // mode, hence the extra check.
        return volumeBox.isKeyEventConsumer(keyCode) || tenantBox.isKeyEventConsumer(keyCode)
                || (policiesEditPanel != null && policiesEditPanel.isKeyEventConsumer(keyCode));
    }

    /**
     * @return null for all volumes
     */
    @Nullable
    private PolicyScope createScope() {
        // Two empty boxes give null, meaning all volumes. For example, volume "v1" with an empty
        // tenant gives a scope with that single volume and no tenants.
        String volumeUuid = volumeBox.getValueAsVolumeUuid();
        String tenantId = tenantBox.getValueAsTenantId();
        if (Strings.isNullOrEmpty(volumeUuid) && Strings.isNullOrEmpty(tenantId)) {
            return null;
        }
        PolicyScope.Builder scope = new PolicyScope.Builder();
        if (!Strings.isNullOrEmpty(volumeUuid)) {
            scope.addVolume(new VolumeScope.Builder().uuid(volumeUuid).build());
        }
        if (!Strings.isNullOrEmpty(tenantId)) {
            scope.addTenant(new TenantScope.Builder().tenantId(tenantId).build());
        }
        return scope.build();
    }

    /**
     * The dialog edits at most one volume and one tenant, both by id; other scopes are kept as
     * they are.
     */
    private static boolean isEditable(@Nullable PolicyScope scope) {
        // A null scope, from a new rule or a rule for all volumes, is editable.
        if (scope == null) {
            return true;
        }
        List<VolumeScope> volumes = scope.getVolumes();
        List<TenantScope> tenants = scope.getTenants();
        // Example: one volume with a uuid and no tenants gives true; two volumes, or a volume
        // given only by label with a null uuid, give false.
        return (volumes == null || volumes.isEmpty() || (volumes.size() == 1 && volumes.get(0).getUuid() != null))
                && (tenants == null || tenants.isEmpty()
                        || (tenants.size() == 1 && tenants.get(0).getTenantId() != null));
    }
}

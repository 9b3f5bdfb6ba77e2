/*
 * Shows policy rules as a list of collapsible groups, one per priority scope, with a header
 * options box, an action menu and an effective-policy query box. Each call to setData builds the
 * per-scope selection and expansion models and creates group widgets only while the list is empty.
 * It then pushes rules and states into the groups and hands the uuid-to-rule map to the action
 * processor. Clicks in the groups, the header and the menu update the selection and expansion
 * models, redraw the checkboxes and are forwarded to observers as lists of ids, rules or priority
 * requests. The header must be built before privilege events or setData arrive, because both use
 * the options box it creates.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.inject.Inject;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionEnabler;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionKeys.OperationTypePolicy;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionProcessor;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.ExpandPlusButton;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.ListExpansion;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.IdAndBoolean;
import com.peldavik.ui.webconsole.client.utils.IdAndValue;
import com.peldavik.ui.webconsole.client.utils.ListSelection;
import com.peldavik.ui.webconsole.client.utils.Pair;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule.PriorScope;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class PolicyListViewImpl extends GenericListViewImpl implements PolicyListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Default number of visible lines passed to each new group; expansion compares a group's shown
     * lines against it to decide whether the group is in a non-default state.
     */
    private static final int DEFAULT_LINES_NUMBER = 200;
    /**
     * Key under which group expansion state is stored in the expansion model; the same key must be
     * used for setting, querying and collapsing.
     */
    private static final String SELECTED_GROUP_TYPE = "Scopes";

    public interface WidgetMessages extends Messages {

        @DefaultMessage("Name")
        @Description("header label")
        String titlePanelLabelName();

        @DefaultMessage("Description")
        @Description("header label")
        String description();

        @DefaultMessage("Policy rule")
        @Description("action menu title")
        String policyRule();
    }

    private final Observable<List<String>> expandGroupObservable = Observable.createObservable();
    private final Observable<List<String>> deletePolicyRulesObservable = Observable.createObservable();
    private final Observable<PolicyRule> updatePolicyRuleObservable = Observable.createObservable();
    private final Observable<ChangePolicyRulePriorityRequest> reorderPolicyRuleObservable = Observable.createObservable();
    private final Observable<EffectivePolicyQuery> effectivePolicyQueryObservable = Observable.createObservable();
    private final Observable<String> expandDetailsObservable = Observable.createObservable();
    private final Observable<List<String>> collapseAllObservable = Observable.createObservable();
    private final Observable<Target> goToTargetObservable = Observable.createObservable();

    /**
     * Rules by uuid, filled by setData and read by the action processor, the menu enabler and
     * setLatestLogs; entries are removed only in handleViewReset.
     */
    private final Map<String, PolicyRule> policyRuleMap;
    /**
     * One group widget per scope, filled only while rendering the list, so a scope first seen in a
     * later setData call has no group until a reset.
     */
    private final Map<PriorScope, PolicyListGroupEntry> groupEntryMap;

    private PolicyActionProcessor policyActionProcessor;
    private EffectivePolicyQueryWidget effectivePolicyQueryWidget;
    private ActionMenu policyMenu;
    private final ListSelection policySelection;
    private final ListExpansion policyExpansion;
    private OptionsBox allPoliciesOptionsBox;
    private UserPrivileges userPrivileges;
    private boolean readOnly;

    /**
     * Registers the action menu and query widget first, then builds the action processor whose
     * update, delete and reorder callbacks are relayed to this view's observers. The menu handlers
     * read policyActionProcessor only when clicked, so it need not exist yet when they are
     * registered.
     */
    @Inject
    public PolicyListViewImpl(EventBus bus, final UserPrivileges userPrivileges,
                              TenantResolver tenantResolver, VolumeResolver volumeResolver) {
        super(bus);
        this.userPrivileges = userPrivileges;
        this.policySelection = new ListSelection();
        this.policyExpansion = new ListExpansion();
        this.policyRuleMap = Maps.newHashMap();
        this.groupEntryMap = Maps.newHashMap();

        renderOptionButtons();
        policyActionProcessor = new PolicyActionProcessor(userPrivileges,
                tenantResolver, volumeResolver);

        policyActionProcessor.addUpdatePolicyRule(new Observer<PolicyRule>() {

            @Override
            public void update(PolicyRule policyRule) {
                // After an update or delete is forwarded, the whole selection is cleared so the
                // header, group and row checkboxes no longer point at rules being changed; reorder
                // keeps the selection.
                updatePolicyRuleObservable.notifyObservers(policyRule);
                setAllSelected(false);
            }
        });
        policyActionProcessor.addDeletePolicyRules(new Observer<List<String>>() {

            @Override
            public void update(List<String> policyRuleUuids) {
                deletePolicyRulesObservable.notifyObservers(policyRuleUuids);
                setAllSelected(false);
            }
        });
        policyActionProcessor.addReorderPolicyRule(new Observer<ChangePolicyRulePriorityRequest>() {

            @Override
            public void update(ChangePolicyRulePriorityRequest changeRequest) {
                reorderPolicyRuleObservable.notifyObservers(changeRequest);
            }
        });

        // Privileges may arrive after construction: selecting and the menu need FULL access, while
        // expanding also works with READONLY. This handler assumes allPoliciesOptionsBox and
        // policyMenu already exist.
        bus.addHandler(UserPrivilegesSetEvent.TYPE, new UserPrivilegesSetEvent.Handler() {

            @Override
            public void onSet(UserPrivilegesSetEvent event) {
                allPoliciesOptionsBox.enableSelectionBox(userPrivileges
                        .hasAccessToFeature(UiFeature.POLICY_RULES, AccessType.FULL));
                allPoliciesOptionsBox.enableExpandButton(userPrivileges
                        .hasAccessToFeature(UiFeature.POLICY_RULES, AccessType.FULL, AccessType.READONLY));
                policyMenu.setVisible(userPrivileges
                        .hasAccessToFeature(UiFeature.POLICY_RULES, AccessType.FULL));
            }
        });
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return this.goToTargetObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer) {
        return this.expandGroupObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addDeletePolicyRules(Observer<List<String>> observer) {
        return this.deletePolicyRulesObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addUpdatePolicyRule(Observer<PolicyRule> observer) {
        return this.updatePolicyRuleObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addReorderPolicyRule(Observer<ChangePolicyRulePriorityRequest> observer) {
        return this.reorderPolicyRuleObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addEffectivePolicyQuery(Observer<EffectivePolicyQuery> observer) {
        return this.effectivePolicyQueryObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addExpandDetailsObserver(Observer<String> observer) {
        return this.expandDetailsObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer) {
        return this.collapseAllObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<PolicyRule> policyRules, List<PolicyPreset> policyPresets,
                        List<String> depsIds, final Map<String, Integer> numberOfPolicyRulesPerScope,
                        boolean readOnly) {
        // Stored so that the selection callbacks created in renderScopeGroup, which run later, use
        // the read-only flag of the latest data.
        this.readOnly = readOnly;

        // Null or empty input resets the view and shows a placeholder instead of groups, so the
        // rest of the method can assume at least one rule.
        if (policyRules == null || policyRules.isEmpty()) {
            reset();
            super.addListWidget(new HTML("no policies"));
            return;
        }

        // Set data to selection and expansion and initialize the allPoliciesOptionsBox
        Map<String, Set<String>> topRuleUuidsByScope = new HashMap<>();
        Set<String> hasRulesPerScope = new HashSet<>();
        // Every scope with a rule goes into the expansion set, but only rules that canBeSelected
        // allows go into the selection map. For example, rules A (scope X, selectable), B (X, not
        // selectable) and C (Y, selectable) give selection {X:{A}, Y:{C}} and expansion {X, Y}.
        for (PolicyRule policyRule : policyRules) {
            String scope = policyRule.getPriorScope().name();
            hasRulesPerScope.add(scope);
            // only selectable rules are collected per scope
            if (PolicyUtils.canBeSelected(readOnly, policyRule.getIsDefaultAsPrimitive(),
                    policyRule.getPriorScope())) {
                Set<String> selectedPolicyScope = topRuleUuidsByScope.get(scope);
                if (selectedPolicyScope == null) {
                    selectedPolicyScope = new HashSet<>();
                    topRuleUuidsByScope.put(scope, selectedPolicyScope);
                }
                selectedPolicyScope.add(policyRule.getUuid());
            }
        }
        // Both models get read-only views, so they cannot change the maps built here.
        policySelection.setData(Collections.unmodifiableMap(topRuleUuidsByScope));
        policyExpansion.setData(Collections.unmodifiableSet(hasRulesPerScope), numberOfPolicyRulesPerScope);

        // Read-only data disables the header checkbox even for users with FULL access.
        allPoliciesOptionsBox.enableSelectionBox(
                userPrivileges.hasAccessToFeature(UiFeature.POLICY_RULES, AccessType.FULL) && !readOnly);
        allPoliciesOptionsBox.setSelectionBoxValue(policySelection.getAllState());

        // Groups are created only while the list is empty; later calls refresh the existing groups
        // in place, which keeps their widgets and observers.
        if (super.listContainerIsEmpty()) {
            renderGroupedList(policyRules);
        }

        // restore expansion and selection state of the groups
        for (Entry<PriorScope, PolicyListGroupEntry> entry : groupEntryMap.entrySet()) {
            boolean groupPanelExpanded = entry.getValue().setGroupPanelExpanded(
                    policyExpansion.determineNumberOfEntriesToShowInGroup(entry.getKey().name()));
            policyExpansion.setExpandedGroup(SELECTED_GROUP_TYPE, entry.getKey().name(), groupPanelExpanded);
            allPoliciesOptionsBox
                    .setExpandButtonValue(policyExpansion.isAnyGroupOrItemExpandedExpanded(SELECTED_GROUP_TYPE));

            entry.getValue().setGroupSelected(
                    policySelection.getGroupState(entry.getKey().name()), readOnly);
        }

        // Store utility data and show data
        for (PolicyRule policyRule : policyRules) {
            PolicyListGroupEntry policyGroupEntry = groupEntryMap.get(policyRule.getPriorScope());
            if (policyGroupEntry != null) {
                policyGroupEntry.setData(policyRule, readOnly);
                policyGroupEntry.setItemSelected(policyRule.getUuid(), policySelection.isItemSelected(policyRule.getUuid()), readOnly);
            }
            policyRuleMap.put(policyRule.getUuid(), policyRule);
        }

        // Read-only data disables the whole action menu; privilege events only control whether it
        // is visible.
        policyMenu.setEnabled(!readOnly);

        // The processor receives the live map, so it sees rules added by later setData calls.
        policyActionProcessor.setProcessor(policyRuleMap, policyPresets, depsIds);

    }

    @Override
    public void setDetails(List<PolicyRule> policyRuleDetails, Set<String> expandedPolicyRules) {
        for (PolicyRule policyRule : policyRuleDetails) {
            if (policyRule == null) {
                continue;
            }

            PolicyListGroupEntry policyListGroupEntry = groupEntryMap
                    .get(policyRule.getPriorScope());
            policyListGroupEntry.setDetails(policyRule, expandedPolicyRules);
        }
        policyExpansion.setExpandedItems(expandedPolicyRules);
        allPoliciesOptionsBox
                .setExpandButtonValue(policyExpansion.isAnyGroupOrItemExpandedExpanded(SELECTED_GROUP_TYPE));
    }

    @Override
    public void setLatestLogs(List<AuditEvent> latestLogs) {
        if (latestLogs == null) {
            return;
        }
        for (AuditEvent log : latestLogs) {
            String policyUuid = log.getSubjectId();
            PolicyRule policyRule = policyRuleMap.get(policyUuid);
            if (policyRule == null) {
                continue;
            }
            PolicyListGroupEntry policyListGroupEntry = groupEntryMap.get(policyRule.getPriorScope());

            if (policyListGroupEntry != null) {
                policyListGroupEntry.setLatestLog(log, policyUuid);
            }
        }
    }

    @Override
    public void setEffectivePolicyQuery(EffectivePolicyQuery query) {
        effectivePolicyQueryWidget.setQuery(query);
    }

    /**
     * Builds three columns: the all-policies options box, a sortable name column and a description
     * column. Building it creates allPoliciesOptionsBox as a side effect.
     */
    @Override
    protected ListTabHeader generateListHeader() {
        return new ListTabHeaderBuilder().addCell("", 91,
                createAllPoliciesOptionBox())
                .addCell(MESSAGES.titlePanelLabelName(), 497,
                        new HeaderSortState.Builder().build())
                .addCell(MESSAGES.description(), 500)
                .createTableHeader();

    }

    @Override
    protected void handleViewReset() {
        policyRuleMap.clear();
        groupEntryMap.clear();
    }

    @Override
    protected void setAllSelected(boolean selected) {
        policySelection.selectAll(selected);
        for (PolicyListGroupEntry policyGroupEntry : groupEntryMap.values()) {
            policyGroupEntry.setGroupSelected(CheckboxState.parse(selected), readOnly);
            for (PolicyRule policyRule : policyGroupEntry.getPolicies()) {
                policyGroupEntry.setItemSelected(policyRule.getUuid(),
                        policySelection.isItemSelected(policyRule.getUuid()), readOnly);
            }
        }
        allPoliciesOptionsBox.setSelectionBoxValue(CheckboxState.parse(selected));
    }

    @Override
    protected String filterHelpText() {
        return PolicyFilter.MESSAGES.filterHelpText();
    }

    /**
     * Groups rules by scope in a LinkedHashMap so groups appear in the order their scopes first
     * occur. For example, input [Y1, X1, Y2] yields Y:[Y1, Y2] then X:[X1], so group Y is drawn
     * above group X.
     */
    private void renderGroupedList(List<PolicyRule> policyRules) {
        Map<PriorScope, List<PolicyRule>> policiesOrderedByScope = Maps.newLinkedHashMap();
        for (PolicyRule policy : policyRules) {
            List<PolicyRule> policiesForScope = policiesOrderedByScope.get(policy.getPriorScope());
            if (policiesForScope == null) {
                policiesForScope = Lists.newArrayList();
                policiesOrderedByScope.put(policy.getPriorScope(), policiesForScope);
            }
            policiesForScope.add(policy);
        }

        renderScopeGroup(policiesOrderedByScope);
        policiesOrderedByScope.clear();
    }

    private void renderScopeGroup(Map<PriorScope, List<PolicyRule>> policiesOrderedByScope) {
        // Creates one group widget per scope and wires each of its events either into the shared
        // selection and expansion models or straight through to this view's observers.
        for (final Entry<PriorScope, List<PolicyRule>> entry : policiesOrderedByScope.entrySet()) {

            final PolicyListGroupEntry groupEntry = new PolicyListGroupEntry(entry, DEFAULT_LINES_NUMBER,
                    userPrivileges);
            groupEntry.addGroupSelectedObserver(new Observer<Boolean>() {

                @Override
                public void update(Boolean keyValues) {
                    // A group checkbox click selects or clears all selectable rules of that group.
                    // The group, header and row checkboxes are then redrawn from the model, so
                    // mixed states come from the model and not from the click.
                    policySelection.selectGroup(groupEntry.getGroupId(), keyValues);
                    groupEntry.setGroupSelected(policySelection.getGroupState(groupEntry.getGroupId()), readOnly);
                    allPoliciesOptionsBox.setSelectionBoxValue(policySelection.getAllState());
                    for (PolicyRule policyRule : groupEntry.getPolicies()) {
                        groupEntry.setItemSelected(policyRule.getUuid(), policySelection.isItemSelected(policyRule.getUuid()), readOnly);
                    }

                }
            });

            groupEntry.addRuleSelected(new Observer<Pair<String, Boolean>>() {

                @Override
                public void update(Pair<String, Boolean> uuidAndSelectionStateFlag) {
                    // A single row click updates the model, then recomputes the tri-state of its
                    // group and of the header checkbox.
                    policySelection.selectItem(uuidAndSelectionStateFlag.getLeft(), uuidAndSelectionStateFlag.getRight());
                    groupEntryMap.get(entry.getKey()).setGroupSelected(
                            policySelection.getGroupState(groupEntry.getGroupId()), readOnly);
                    allPoliciesOptionsBox.setSelectionBoxValue(policySelection.getAllState());

                }
            });

            groupEntry.addExpandGroupPanelObserver(new Observer<Integer>() {

                @Override
                public void update(Integer expandedLines) {
                    // Any positive line count counts as expanded, and zero collapses the group.
                    // Observers receive every group whose shown lines differ from the group's
                    // default, not just the group that changed.
                    policyExpansion.setExpandedGroup(SELECTED_GROUP_TYPE, groupEntry.getGroupId(), expandedLines > 0);
                    policyExpansion.updateNonDefaultStateGroupMapEntry(
                            SELECTED_GROUP_TYPE, groupEntry.getGroupId(),
                            groupEntry.getDefaultLinesNumber(), expandedLines);

                    expandGroupObservable.notifyObservers(policyExpansion.getNonDefaultStateGroups());

                }
            });

            groupEntry.addStepperClickedObserver(new Observer<IdAndBoolean>() {

                @Override
                public void update(IdAndBoolean idAndBoolean) {
                    // A stepper value of true asks for a higher priority and false for a lower
                    // one; the rule's uuid identifies the target.
                    reorderPolicyRuleObservable.notifyObservers(
                            new ChangePolicyRulePriorityRequest.Builder()
                                    .policyRuleUuid(idAndBoolean.getId())
                                    .priorityChange(idAndBoolean.getValue() ?
                                            ChangePolicyRulePriorityRequest.PriorityChange.INCREASE :
                                            ChangePolicyRulePriorityRequest.PriorityChange.DECREASE)
                                    .build());
                }
            });

            groupEntry.addExpandDetailsObserver(new Observer<String>() {

                @Override
                public void update(String policyUuid) {
                    expandDetailsObservable.notifyObservers(policyUuid);
                }
            });
            groupEntry.addMenuOpenObserver(new Observer<Boolean>() {

                @Override
                public void update(Boolean held) {
                    // While a row menu is open, list refreshes are held; false releases the hold.
                    holdRefreshListObservable.notifyObservers(held);
                }
            });

            groupEntry.addPolicyMenuActionObserver(new Observer<IdAndValue<MenuKey>>() {

                @Override
                public void update(IdAndValue<MenuKey> idAndMenuKey) {
                    // Row menu actions act on the single rule of that row, while the toolbar menu
                    // acts on the whole selection.
                    policyActionProcessor.processAction(idAndMenuKey.getValue(), idAndMenuKey.getId());
                }
            });

            groupEntry.addGoToTargetObserver(new Observer<Target>() {

                @Override
                public void update(Target target) {
                    goToTargetObservable.notifyObservers(target);
                }
            });

            // The entry is registered before it is added to the list, so selection callbacks that
            // look up groupEntryMap by scope find it.
            groupEntryMap.put(entry.getKey(), groupEntry);
            super.addListWidget(groupEntry);

        }
    }

    private ActionMenu createPolicyActionMenu() {
        return new ActionMenu(MESSAGES.policyRule(), true) {

            @Override
            protected List<MenuEntry> generateMenuEntries() {

                PolicyActionEnabler enabler = PolicyActionEnabler.getEnabler(policySelection.getSelection(),
                        policyRuleMap);

                List<MenuEntry> entries = Lists.newArrayList();
                // NEW_PREDEFINED_POLICY
                // NEW_CUSTOMIZED_POLICY
                entries.add(new MenuEntry(
                        OperationTypePolicy.NEW_PREDEFINED_POLICY, PolicyActionProcessor.MESSAGES
                        .createNewRulePredefined() + SharedMessages.MESSAGES.elipsis(), true));
                entries.add(new MenuEntry(
                        OperationTypePolicy.NEW_CUSTOMIZED_POLICY, PolicyActionProcessor.MESSAGES
                        .createNewRuleCustom() + SharedMessages.MESSAGES.elipsis(), true));
                // EDIT_POLICY
                entries.add(new MenuEntry(OperationTypePolicy.EDIT_POLICY, PolicyActionProcessor.MESSAGES
                        .edit() + SharedMessages.MESSAGES.elipsis(), enabler.hasSinglePolicySelection()));
                // DELETE
                entries.add(new MenuEntry(OperationTypePolicy.DELETE, PolicyActionProcessor.MESSAGES
                        .delete() + SharedMessages.MESSAGES.elipsis(), enabler.hasSelection()));

                return entries;
            }

        };
    }

    /**
     * Private and final because the constructor calls it.
     */
    private final void renderOptionButtons() {
        policyMenu = createPolicyActionMenu();
        policyMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {

            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // The toolbar menu passes the current selection, so processing depends on what is
                // checked when the entry is chosen.
                policyActionProcessor.processAction((MenuKey) event.getValue(), policySelection.getSelection());
            }
        });
        // prevent list refresh while the menu is opened
        policyMenu.addOpenHandler(new OpenHandler<Menu>() {

            @Override
            public void onOpen(OpenEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(true);
            }
        });
        policyMenu.addCloseHandler(new CloseHandler<Menu>() {

            @Override
            public void onClose(CloseEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(false);
            }
        });
        super.addToolsWidget(policyMenu);

        // The query widget sits in the tools area with a fixed left margin, and its queries are
        // relayed unchanged to observers registered through addEffectivePolicyQuery.
        effectivePolicyQueryWidget = new EffectivePolicyQueryWidget();
        effectivePolicyQueryWidget.getElement().getStyle().setMarginLeft(30, Style.Unit.PX);
        effectivePolicyQueryWidget.addEffectivePolicyQuery(new Observer<EffectivePolicyQuery>() {

            @Override
            public void update(EffectivePolicyQuery query) {
                effectivePolicyQueryObservable.notifyObservers(query);
            }
        });
        super.addToolsWidget(effectivePolicyQueryWidget);
    }

    /**
     * Creates the header options box and keeps it in a field that setData, the privilege handler
     * and the selection callbacks all update.
     */
    private Widget createAllPoliciesOptionBox() {

        this.allPoliciesOptionsBox = new OptionsBox(ExpandPlusButton.Extention.COLLAPSE);

        allPoliciesOptionsBox.addStyleName(APPStyle.getCss().totalListOptionsBox());

        allPoliciesOptionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {

            @Override
            public void update(Boolean expandAll) {
                // Only collapsing is handled here, and a request to expand everything is ignored.
                // Collapsing clears the group and item expansion and passes on whatever the model
                // reports as still expanded.
                if (!expandAll) {
                    allPoliciesOptionsBox.setExpandButtonValue(expandAll);
                    List<String> stillExpandedLuns = policyExpansion.collapseGroupWithItems(SELECTED_GROUP_TYPE);
                    collapseAllObservable.notifyObservers(stillExpandedLuns);
                }
            }
        });
        allPoliciesOptionsBox.addSelectBoxObserver(new Observer<Boolean>() {

            @Override
            public void update(Boolean value) {
                // The header checkbox selects or clears every selectable rule in every group
                // through setAllSelected.
                setAllSelected(value);
            }
        });

        return allPoliciesOptionsBox;
    }

}

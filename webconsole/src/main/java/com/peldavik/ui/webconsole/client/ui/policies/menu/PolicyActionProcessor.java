/*
 * Turns a menu key and the selected rule uuids into a policy rule operation and reports each
 * outcome through one of three observables: saved rules, confirmed deletes, and priority changes.
 * setProcessor should supply the rule map, presets and device tags before actions run, since edit
 * and delete look uuids up in the map and the dialog is built from the presets and tags. New and
 * edited rules go through PolicyRuleDialogBox, and deletes through a confirmation list. Steps skip
 * any dialog and go straight out as one request per uuid.
 */
package com.peldavik.ui.webconsole.client.ui.policies.menu;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.policies.dialog.PolicyRuleDialogBox;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionKeys.OperationTypePolicy;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest.PriorityChange;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the policy rule menu entries: the rule dialog for new and edited rules, a confirmation for
 * deletes, and priority changes for steps; the results go to the observers.
 */
public class PolicyActionProcessor {

    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("New predefined policy rule")
        String createNewRulePredefined();

        @DefaultMessage("New custom policy rule")
        String createNewRuleCustom();

        @DefaultMessage("Edit")
        String edit();

        @DefaultMessage("Delete")
        String delete();

        @DefaultMessage("Step up")
        String stepUp();

        @DefaultMessage("Step down")
        String stepDown();

        @DefaultMessage("Delete policy rules")
        String deleteTitle();

        @DefaultMessage("Do you want to delete these policy rules?")
        String deleteHelp();

        @DefaultMessage("Policy rule")
        String policyRule();
    }

    /**
     * Fired with each rule the dialog reports, for new and edited rules alike.
     */
    private final Observable<PolicyRule> updatePolicyRuleObservable = Observable.createObservable();
    /**
     * Fired with the id list the delete confirmation reports.
     */
    private final Observable<List<String>> deletePolicyRulesObservable = Observable.createObservable();
    private final Observable<ChangePolicyRulePriorityRequest> reorderPolicyRuleObservable =
            Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final TenantResolver tenantResolver;
    private final VolumeResolver volumeResolver;
    /**
     * Rules by uuid; setProcessor stores the caller's map itself, so later changes to that map are
     * seen here.
     */
    private Map<String, PolicyRule> rules = new HashMap<>();
    private List<PolicyPreset> presets = new ArrayList<>();
    private List<String> deviceTags = new ArrayList<>();

    public PolicyActionProcessor(UserPrivileges userPrivileges, TenantResolver tenantResolver,
            VolumeResolver volumeResolver) {
        this.userPrivileges = userPrivileges;
        this.tenantResolver = tenantResolver;
        this.volumeResolver = volumeResolver;
    }

    public HandlerRegistration addUpdatePolicyRule(Observer<PolicyRule> observer) {
        return updatePolicyRuleObservable.registerObserver(observer);
    }

    public HandlerRegistration addDeletePolicyRules(Observer<List<String>> observer) {
        return deletePolicyRulesObservable.registerObserver(observer);
    }

    public HandlerRegistration addReorderPolicyRule(Observer<ChangePolicyRulePriorityRequest> observer) {
        return reorderPolicyRuleObservable.registerObserver(observer);
    }

    /**
     * @param deviceTags the device tags the tag based placement widgets offer
     */
    public void setProcessor(Map<String, PolicyRule> rules, List<PolicyPreset> presets,
            List<String> deviceTags) {
        this.rules = rules;
        // A null preset list becomes an empty one so the dialog always gets a list; rules and
        // device tags are stored as given.
        this.presets = presets == null ? new ArrayList<PolicyPreset>() : presets;
        this.deviceTags = deviceTags;
    }

    public void processAction(MenuKey key, String uuid) {
        // Wraps the uuid in a one element set and follows the set path.
        processAction(key, Collections.singleton(uuid));
    }

    public void processAction(MenuKey key, Set<String> uuids) {
        // Keys that Tools.isInEnum rejects are ignored; valueOf below throws
        // IllegalArgumentException for any name that is not a constant, so this check must come
        // first.
        if (!Tools.isInEnum(key.getKey(), OperationTypePolicy.class)) {
            return;
        }
        switch (OperationTypePolicy.valueOf(key.getKey())) {
            case NEW_PREDEFINED_POLICY:
                // New rules pass a null rule; the second argument is true only for the predefined
                // entry and false for the custom one.
                openDialog(null, true);
                break;
            case NEW_CUSTOMIZED_POLICY:
                openDialog(null, false);
                break;
            case EDIT_POLICY:
                // Editing needs exactly one uuid: with two or more selected, or a uuid missing
                // from the map, rule is null and no dialog is built.
                PolicyRule rule = uuids.size() == 1 ? rules.get(uuids.iterator().next()) : null;
                if (rule != null) {
                    openDialog(rule, false);
                }
                break;
            case DELETE:
                confirmDelete(uuids);
                break;
            case STEP_UP:
                // STEP_UP maps to INCREASE and STEP_DOWN to DECREASE; reorder sends one request
                // per selected uuid.
                reorder(uuids, PriorityChange.INCREASE);
                break;
            case STEP_DOWN:
                reorder(uuids, PriorityChange.DECREASE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rule dialog for the given rule, or for a new one when rule is null, and forwards
     * every rule it reports to the update observers.
     */
    private void openDialog(PolicyRule rule, boolean predefined) {
        new PolicyRuleDialogBox(rule, predefined, presets, deviceTags, userPrivileges, tenantResolver,
                volumeResolver).addPolicyRuleObserver(new Observer<PolicyRule>() {
                    @Override
                    public void update(PolicyRule policyRule) {
                        updatePolicyRuleObservable.notifyObservers(policyRule);
                    }
                });
    }

    private void confirmDelete(Set<String> uuids) {
        // LinkedHashSet keeps the entries in the order the uuids are iterated.
        Set<IdNamePair> selection = new LinkedHashSet<>();
        for (String uuid : uuids) {
            PolicyRule rule = rules.get(uuid);
            // Unknown uuids and default rules are left out, the same test PolicyActionEnabler
            // applies, so default rules never reach the confirmation.
            if (rule != null && !rule.getIsDefaultAsPrimitive()) {
                selection.add(new IdNamePair(uuid, rule.getName()));
            }
        }
        // When nothing deletable remains, no dialog is built and no observer is told.
        if (selection.isEmpty()) {
            return;
        }
        new OperationOnListDialogBox(selection, MESSAGES.deleteTitle(), MESSAGES.deleteHelp(),
                SharedMessages.MESSAGES.deleteButton(), SharedMessages.MESSAGES.cancelButtonText(),
                MESSAGES.policyRule(), false).addConfirmObserver(new Observer<List<String>>() {
                    @Override
                    public void update(List<String> ids) {
                        deletePolicyRulesObservable.notifyObservers(ids);
                    }
                });
    }

    /**
     * Requests follow the set's iteration order, one per uuid: {a, b} with STEP_UP gives an
     * INCREASE request for a, then one for b.
     */
    private void reorder(Set<String> uuids, PriorityChange change) {
        for (String uuid : uuids) {
            reorderPolicyRuleObservable.notifyObservers(new ChangePolicyRulePriorityRequest.Builder()
                    .policyRuleUuid(uuid).priorityChange(change).build());
        }
    }
}

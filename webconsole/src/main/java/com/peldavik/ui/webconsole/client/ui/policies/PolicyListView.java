/*
 * Declares the contract between the policy rule page view and the code that drives it. Each
 * add…Observer method registers a callback for one kind of user action and returns a GWT
 * HandlerRegistration, which can later remove that callback. The set…, reset, resetScroll,
 * resetSelection and clearAll methods push data and state into the view. setData delivers rules,
 * presets, a list of ids, a per-scope rule count map and a read-only flag in a single call, while
 * setDetails and setLatestLogs fill in parts separately.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View of the policy rule page.
 */
public interface PolicyListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface PolicyListWidget {}

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer);

    /**
     * Observers receive the list of strings the view gathers for deletion.
     */
    HandlerRegistration addDeletePolicyRules(Observer<List<String>> observer);

    /**
     * Observers get a new rule (no uuid) or an edited one.
     */
    HandlerRegistration addUpdatePolicyRule(Observer<PolicyRule> observer);

    /**
     * Observers receive one ChangePolicyRulePriorityRequest per requested reorder.
     */
    HandlerRegistration addReorderPolicyRule(Observer<ChangePolicyRulePriorityRequest> observer);

    /**
     * Observers get the query, null when it is cleared.
     */
    HandlerRegistration addEffectivePolicyQuery(Observer<EffectivePolicyQuery> observer);

    HandlerRegistration addExpandDetailsObserver(Observer<String> observer);

    HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    void setData(List<PolicyRule> policyRules, List<PolicyPreset> policyPresets, List<String> depsIds,
            Map<String, Integer> numberOfPolicyRulesPerScope, boolean readOnly);

    void setDetails(List<PolicyRule> policyRuleDetails, Set<String> expandedPolicyRules);

    void setLatestLogs(List<AuditEvent> latestLogs);

    /**
     * Pushes a query into the view, as opposed to addEffectivePolicyQuery, which reports a query
     * the user entered.
     */
    void setEffectivePolicyQuery(EffectivePolicyQuery query);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void reset();

    void resetScroll();

    void resetSelection();

    void clearAll();
}

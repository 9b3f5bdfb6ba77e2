/*
 * Runs the policy rule list page. View actions for filter, sort, expand, collapse and effective
 * policy query each copy the current place, change one field, and navigate to the copy.
 * onNewApplicationState stores the place and reloads, unless an expand action has set the skip
 * flag first. refresh loads presets and device tags while presets is null, then asks the policy
 * cache for the rules, filters and sorts them locally, and gives them to the view, rebuilding it
 * when needViewReset says so. Rule create, update, delete and reorder go to the service; on
 * success they force a rebuild through a quiet refresh. A timer set up in start refreshes quietly
 * every 30 seconds.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.collect.Lists;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.DeviceDataCache;
import com.peldavik.ui.webconsole.client.data.PolicyDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.PolicyListState;
import com.peldavik.ui.webconsole.client.ui.policies.EffectivePolicyQuery;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyFilter;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.CreatePolicyRuleRequest;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Presenter of the policy rule page: loads the rules (all, or those in effect for the volume or
 * tenant of the effective policy query), the presets and the device tags, and runs the rule
 * changes the view asks for.
 */
public class PolicyListPresenter extends AbstractListPresenter {

    /**
     * Identifies this presenter to the policy and device caches in sendRequest and
     * hasDataStateChanged.
     */
    private static final String CALLER_ID = PolicyListPresenter.class.getSimpleName();
    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;

    private final PolicyListView view;
    private final IsWidget mainPageWidget;
    private final PolicyDataCache policyData;
    private final DeviceDataCache deviceData;
    private final XssuiServiceAsync rpcService;
    private final RpcErrorHandler rpcErrorHandler;
    private final UserPrivileges userPrivileges;
    private final PlaceController placeController;

    private PolicyListState currentState;
    /**
     * Place used in the last needViewReset call. It is null until the first answer is rendered,
     * which forces the first reset.
     */
    @Nullable
    private PolicyListState previousState;
    /**
     * Set after a successful rule change and cleared by the next needViewReset, so exactly one
     * following render rebuilds the view.
     */
    private boolean forceRender;
    /**
     * Set by the view. While it is true, refresh does nothing, including timer runs.
     */
    private boolean holdRefresh;
    /**
     * One-shot flag. The next onNewApplicationState that passes the access check stores the place,
     * clears the flag, and skips the reload.
     */
    private boolean doNotRefreshOnStateChange;
    /**
     * Created and scheduled in each start and cancelled in onStop. The refresh observer
     * reschedules it, so it relies on start having run.
     */
    private Timer autoRefreshTimer;
    /**
     * Last filtered and sorted rule list given to the view; requestAndSetDetails picks the
     * expanded rules from it.
     */
    private List<PolicyRule> rulesToRender = new ArrayList<>();
    /**
     * Null means not yet loaded, and refresh uses that as its cue to load presets and tags first.
     */
    private List<PolicyPreset> presets;
    private List<String> deviceTags = new ArrayList<>();

    @Inject
    public PolicyListPresenter(final PolicyListView view,
                               @PolicyListView.PolicyListWidget final IsWidget mainPageWidget,
                               PolicyDataCache policyData,
                               DeviceDataCache deviceData,
                               XssuiServiceAsync rpcService,
                               GoToTargetObserver observer,
                               final PlaceController placeController,
                               UserPrivileges userPrivileges,
                               RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.policyData = policyData;
        this.deviceData = deviceData;
        this.rpcService = rpcService;
        this.rpcErrorHandler = rpcErrorHandler;
        this.userPrivileges = userPrivileges;
        this.placeController = placeController;

        view.addHoldRefreshListObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean value) {
                holdRefresh = value;
            }
        });
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                PolicyListState state = copyState();
                // The typed filter text is parsed and stored in URL format, so the place holds the
                // parsed form rather than the raw text.
                state.setFilter(PolicyFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
                placeController.goTo(state);
            }
        });
        view.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                PolicyListState state = copyState();
                state.setSortCriteria(criteria);
                placeController.goTo(state);
            }
        });
        view.addRefreshObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean quiet) {
                // After a manual refresh the repeating timer is scheduled again, so the next
                // automatic refresh comes a full interval later.
                refresh(quiet);
                autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
            }
        });
        view.addExpandDetailsObserver(new Observer<String>() {
            @Override
            public void update(String uuid) {
                // Toggles one entry: remove returns false when the uuid is absent, so it is added
                // instead. Clicking an expanded rule collapses it.
                PolicyListState state = copyState();
                Set<String> expanded = state.getExpandedEntries();
                if (!expanded.remove(uuid)) {
                    expanded.add(uuid);
                }
                state.setExpandedEntries(new ArrayList<>(expanded));
                // The list is not reloaded for this place change; only the details of the expanded
                // rules are requested here.
                doNotRefreshOnStateChange = true;
                placeController.goTo(state);
                requestAndSetDetails();
            }
        });
        view.addExpandGroupObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> groups) {
                PolicyListState state = copyState();
                state.setExpandedGroups(groups);
                // Changing which groups are expanded needs no new data, so the reload is skipped
                // and no details are requested.
                doNotRefreshOnStateChange = true;
                placeController.goTo(state);
            }
        });
        view.addCollapseAllObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> groups) {
                // Collapse-all clears every expanded entry and replaces the groups only when a
                // list is given. The skip flag is not set, so this navigation reloads the list.
                PolicyListState state = copyState();
                state.setExpandedEntries(new ArrayList<String>());
                if (groups != null) {
                    state.setExpandedGroups(groups);
                }
                placeController.goTo(state);
            }
        });
        view.addEffectivePolicyQuery(new Observer<EffectivePolicyQuery>() {
            @Override
            public void update(EffectivePolicyQuery query) {
                PolicyListState state = copyState();
                state.setEffectivePolicyQuery(query == null ? "" : query.toString());
                placeController.goTo(state);
            }
        });
        view.addUpdatePolicyRule(new Observer<PolicyRule>() {
            @Override
            public void update(PolicyRule rule) {
                // A rule without a uuid is new and is created; any other rule is updated. All four
                // change actions share reloadCallback.
                if (rule.getUuid() == null) {
                    PolicyListPresenter.this.rpcService.createPolicyRule(
                            new CreatePolicyRuleRequest.Builder().policyRule(rule).build(), reloadCallback());
                } else {
                    PolicyListPresenter.this.rpcService.updatePolicyRule(rule, reloadCallback());
                }
            }
        });
        view.addDeletePolicyRules(new Observer<List<String>>() {
            @Override
            public void update(List<String> uuids) {
                PolicyListPresenter.this.rpcService.deletePolicyRules(uuids, reloadCallback());
            }
        });
        view.addReorderPolicyRule(new Observer<ChangePolicyRulePriorityRequest>() {
            @Override
            public void update(ChangePolicyRulePriorityRequest request) {
                PolicyListPresenter.this.rpcService.changePolicyRulePriority(request, reloadCallback());
            }
        });
        view.addGoToTargetObserver(observer);
    }

    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        // The superclass start is called before the first refresh, which returns early while
        // isActive is false. The timer is new for each start, and the first refresh is not quiet,
        // so the loading indicator shows.
        super.start();
        view.resetSelection();
        view.resetScroll();
        autoRefreshTimer = new Timer() {
            @Override
            public void run() {
                refresh(true); // Quiet update.
            }
        };
        autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
        refresh(false);
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The access check comes before the skip flag, so a denied place clears the view and
        // leaves the flag unchanged.
        currentState = (PolicyListState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        if (doNotRefreshOnStateChange) {
            doNotRefreshOnStateChange = false;
            return;
        }
        refresh(false);
    }

    public void onStop() {
        // The timer is cancelled first so no quiet refresh runs after the page stops.
        autoRefreshTimer.cancel();
        view.reset();
        super.stop();
    }

    @Override
    protected void refresh(boolean quiet) {
        // A refresh is dropped while the page is inactive, while the view holds refreshes, or
        // before any place has arrived. onNewApplicationState starts the first real load.
        if (!isActive() || holdRefresh || currentState == null) {
            return;
        }
        // loadPresetsAndTags calls refresh(false) when it finishes, so this first load always
        // shows the indicator, whatever quiet was.
        if (presets == null) {
            // presets and device tags are loaded once per page start; the rules each time
            loadPresetsAndTags();
            return;
        }
        // The indicator shows only for non-quiet refreshes; timer runs and reloads after a change
        // are quiet.
        view.showLoadingIndicator(!quiet);
        final EffectivePolicyQuery query = EffectivePolicyQuery.parse(currentState.getEffectivePolicyQuery());
        FilterPolicyRulesRequest.Builder request = new FilterPolicyRulesRequest.Builder();
        // A V_ID prefix asks for rules in effect for that volume, any other prefix for that
        // tenant. Without a parsed query the request carries neither, and all rules are returned.
        if (query != null && query.getPrefix() == EffectivePolicyQuery.Prefix.V_ID) {
            request.effectiveForVolumeUuid(query.getId());
        } else if (query != null) {
            request.effectiveForTenantId(query.getId());
        }
        // The request differs with the query, so the cache is always asked to fetch.
        policyData.sendRequest(true, CALLER_ID, request.build(),
                new AbstractDataModel.ResponseCallback<List<PolicyRule>>() {
                    @Override
                    public void onSuccess(List<PolicyRule> rules) {
                        // The indicator is hidden before the active check, so it is also turned
                        // off when the page stopped during the request.
                        view.showLoadingIndicator(false);
                        if (!isActive()) {
                            return;
                        }
                        // The uuids of the rules now present are passed to the state's cleanup,
                        // with null as its second argument.
                        List<String> uuids = new ArrayList<>();
                        for (PolicyRule rule : rules) {
                            uuids.add(rule.getUuid());
                        }
                        currentState.cleanupStateAndMemory(uuids, null);
                        view.setFilter(currentState.getFilter());
                        view.setEffectivePolicyQuery(query);
                        // The query limits the rules on the server, while the text filter in the
                        // place is applied here on the result.
                        rulesToRender = sortAndFilter(rules, PolicyFilter.parseUrlFormat(currentState.getFilter()));
                        // needViewReset updates previousState and clears forceRender, so it is
                        // called exactly once per rendered answer.
                        if (needViewReset()) {
                            view.reset();
                        }
                        // Expanded groups are converted to a map for the view, and the last
                        // argument is true when the policy engine is disabled.
                        view.setData(rulesToRender, presets, deviceTags,
                                Tools.convertKeyByNumberTextToMap(currentState.getExpandedGroups()),
                                !userPrivileges.isPolicyEngineEnabled());
                        // Details of expanded rules are requested again after every render so they
                        // match the new rule list.
                        requestAndSetDetails();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        view.showLoadingIndicator(false);
                        rpcErrorHandler.handleRpcError(caught);
                    }

                    @Override
                    public void onCancelled() {
                        // a newer request is on its way
                    }
                });
    }

    /**
     * The list groups the rules by scope in the order they come: more specific scopes first, then
     * by ordering number.
     */
    static List<PolicyRule> sortAndFilter(List<PolicyRule> rules, PolicyFilter filter) {
        // Rules that fail the filter are dropped before sorting. Rules with equal scope order by
        // ordering number: numbers 5 and 2 give 2 first. Rules with different scopes follow the
        // scope comparison whatever their numbers.
        List<PolicyRule> result = new ArrayList<>();
        for (PolicyRule rule : rules) {
            if (filter.test(rule)) {
                result.add(rule);
            }
        }
        Collections.sort(result, new Comparator<PolicyRule>() {
            @Override
            public int compare(PolicyRule o1, PolicyRule o2) {
                int byScope = o1.getPriorScope().compareTo(o2.getPriorScope());
                return byScope != 0 ? byScope
                        : Integer.compare(o1.getOrderingNumberAsPrimitive(), o2.getOrderingNumberAsPrimitive());
            }
        });
        return result;
    }

    @Override
    protected boolean needViewReset() {
        // Groups are built only on an empty list, so every new answer rebuilds the list.
        boolean reset = forceRender || previousState == null
                || !currentState.getFilter().equals(previousState.getFilter())
                || !currentState.getEffectivePolicyQuery().equals(previousState.getEffectivePolicyQuery())
                || policyData.hasDataStateChanged(CALLER_ID, "");
        // The current place becomes the baseline and the forced flag is used up. A quiet timer
        // refresh with the same filter and query and no cache change therefore returns false, and
        // the data is set without a reset.
        previousState = currentState;
        forceRender = false;
        return reset;
    }

    private PolicyListState copyState() {
        // The copy is taken from where the place controller is now, not from currentState, and
        // each observer then changes one field on the copy.
        return new PolicyListState((PolicyListState) placeController.getWhere());
    }

    private void loadPresetsAndTags() {
        // Presets are loaded before device data. A failure is reported and then continues as a
        // success with no presets, so the page still loads.
        rpcService.getPolicyPresets(new AsyncCallback<List<PolicyPreset>>() {
            @Override
            public void onFailure(Throwable caught) {
                // without presets the rules still show
                rpcErrorHandler.handleRpcError(caught);
                onSuccess(null);
            }

            @Override
            public void onSuccess(List<PolicyPreset> result) {
                presets = result == null ? new ArrayList<PolicyPreset>() : result;
                // Device data is requested without forcing a fetch. The tags come from the cache's
                // predefined tag set, not from the returned device list.
                deviceData.sendRequest(false, CALLER_ID, "",
                        new AbstractDataModel.ResponseCallback<List<DeviceDescriptor>>() {
                            @Override
                            public void onSuccess(List<DeviceDescriptor> devices) {
                                deviceTags = Lists.newArrayList(deviceData.getPredefinedTagSet());
                                // presets is now non-null, so this refresh goes on to load the
                                // rules.
                                refresh(false);
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                // A failed device request is not reported; the rules still load,
                                // and deviceTags keeps its previous value, which starts empty.
                                refresh(false);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
        });
    }

    private void requestAndSetDetails() {
        // With nothing expanded, neither details nor audit events are requested.
        Set<String> expanded = currentState.getExpandedEntries();
        if (expanded.isEmpty()) {
            return;
        }
        List<PolicyRule> details = new ArrayList<>();
        List<GetLatestEventRequest> eventRequests = new ArrayList<>();
        // Only expanded rules still present in rulesToRender get details and an audit request. The
        // full expanded set is still passed to the view.
        for (PolicyRule rule : rulesToRender) {
            if (expanded.contains(rule.getUuid())) {
                details.add(rule);
                eventRequests.add(new GetLatestEventRequest.Builder()
                        .subjectType(AuditEvent.SubjectType.POLICY_RULE)
                        .subjectId(rule.getUuid()).build());
            }
        }
        view.setDetails(details, expanded);
        // All audit requests, one per detailed rule, go in a single call, and the result list is
        // handed to the view as is.
        rpcService.getLatestAuditLog(eventRequests, new AsyncCallback<List<AuditEvent>>() {
            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }

            @Override
            public void onSuccess(List<AuditEvent> result) {
                view.setLatestLogs(result);
            }
        });
    }

    /**
     * After a change the list is loaded and rebuilt.
     */
    private AsyncCallback<Void> reloadCallback() {
        return new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }

            @Override
            public void onSuccess(Void result) {
                // forceRender makes the following render rebuild the view even when filter and
                // query are unchanged. If holdRefresh blocks this refresh, the flag stays set
                // until a later one runs.
                forceRender = true;
                refresh(true);
            }
        };
    }
}

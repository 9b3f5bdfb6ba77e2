/*
 * Shows the alert rules and sends edits of a rule back to the server. Unlike the list presenters,
 * it keeps its own state: the place given to onNewApplicationState, and an active flag set by
 * start and cleared by onStop. A refresh runs only when the presenter is active, a place is set
 * and access is granted. Each refresh fetches all rules, filters them locally by the place's text,
 * and passes them on together with whether the user has full access to the alert rule feature.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.base.Strings;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.RuleListState;
import com.peldavik.ui.webconsole.client.ui.rules.RuleListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter of the alert rule page: the rules of the cluster, filtered by the text of the place,
 * and the saving of changed parameter values.
 */
public class RuleListPresenter extends XssuiActivity {

    private final RuleListView view;
    private final IsWidget mainPageWidget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    /**
     * Last place received; it is null until onNewApplicationState first runs, and refresh does
     * nothing while it is null.
     */
    private RuleListState currentState;
    /**
     * True between start and onStop; refreshes asked for outside that window are ignored.
     */
    private boolean active;

    @Inject
    public RuleListPresenter(RuleListView view, @RuleListView.RuleListWidget IsWidget mainPageWidget,
                             final XssuiServiceAsync rpcService, final PlaceController placeController,
                             UserPrivileges userPrivileges, final RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                // A filter change becomes navigation to a copy of the current place with the new
                // text; the list reloads when that place reaches onNewApplicationState.
                placeController.goTo(new RuleListState((RuleListState) placeController.getWhere())
                        .setFilter(filterAction.getValue()));
            }
        });
        view.addRefreshObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean quiet) {
                // The quiet flag is ignored; every refresh shows the loading indicator.
                refresh();
            }
        });
        view.addUpdateRuleObserver(new Observer<AlertRule>() {
            @Override
            public void update(AlertRule rule) {
                // On success the rules are fetched again; on failure the list is left as it was.
                rpcService.updateAlertRule(rule, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        refresh();
                    }
                });
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        // The flag is set before refresh, which returns at once while it is false.
        active = true;
        view.resetScroll();
        // If no place has arrived yet, currentState is null and this call does nothing; loading
        // then starts from onNewApplicationState.
        refresh();
    }

    @Override
    public void onStop() {
        active = false;
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (RuleListState) place;
        // Without access the view is cleared and nothing is loaded.
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        refresh();
    }

    private void refresh() {
        if (!active || currentState == null || !currentState.isAccessGranted(userPrivileges)) {
            return;
        }
        view.showLoadingIndicator(true);
        rpcService.getAlertRules(new AsyncCallback<List<AlertRule>>() {
            @Override
            public void onFailure(Throwable caught) {
                view.showLoadingIndicator(false);
                rpcErrorHandler.handleRpcError(caught);
            }

            @Override
            public void onSuccess(List<AlertRule> rules) {
                view.showLoadingIndicator(false);
                // The filter text and rules are read from currentState when the answer arrives, so
                // a place that arrived in between is what gets shown.
                view.setFilter(currentState.getFilter());
                view.setData(filter(rules, currentState.getFilter()), userPrivileges.hasAccessToFeature(
                        UserPrivileges.UiFeature.ALERT_RULES, UserPrivileges.AccessType.FULL));
            }
        });
    }

    /**
     * @return the rules whose identifier or description contains the text, ignoring case
     */
    static List<AlertRule> filter(List<AlertRule> rules, String text) {
        // The text is trimmed and lowercased once. An empty text matches every rule, and a null
        // text throws. For example, " Disk " becomes "disk" and matches a rule described as "Disk
        // full".
        String lowerText = text.trim().toLowerCase();
        List<AlertRule> result = new ArrayList<>();
        for (AlertRule rule : rules) {
            // A null identifier or description counts as an empty string, so it matches only an
            // empty text.
            if (Strings.nullToEmpty(rule.getRuleIdentifier()).toLowerCase().contains(lowerText)
                    || Strings.nullToEmpty(rule.getDescription()).toLowerCase().contains(lowerText)) {
                result.add(rule);
            }
        }
        return result;
    }
}

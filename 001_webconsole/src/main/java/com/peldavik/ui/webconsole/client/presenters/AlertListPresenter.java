package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.AlertRawDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertFilter;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The alert list: the firing alerts filtered by the text filter and sorted as the place says,
 * refreshed every 30 s.
 */
public class AlertListPresenter extends AbstractListPresenter {

    private static final String CALLER_ID = AlertListPresenter.class.getSimpleName();
    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;

    private final AlertListView view;
    private final IsWidget mainPageWidget;
    private final AlertRawDataCache alertData;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final Timer autoRefreshTimer;
    private AlertListState currentState;
    private String previousToken;
    private boolean holdRefresh;

    @Inject
    public AlertListPresenter(final AlertListView view,
            @AlertListView.AlertListWidget final IsWidget mainPageWidget,
            AlertRawDataCache alertData,
            final PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.alertData = alertData;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;
        this.autoRefreshTimer = new Timer() {
            @Override
            public void run() {
                refresh(true); // Quiet update.
            }
        };

        view.addHoldRefreshListObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean value) {
                holdRefresh = value;
            }
        });
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                AlertListState state = new AlertListState((AlertListState) placeController.getWhere());
                state.setFilter(AlertFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
                placeController.goTo(state);
            }
        });
        view.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                AlertListState state = new AlertListState((AlertListState) placeController.getWhere());
                state.setSortCriteria(criteria);
                placeController.goTo(state);
            }
        });
        view.addRefreshObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean quiet) {
                refresh(quiet);
                autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        super.start();
        view.resetScroll();
        autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
        refresh(false);
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (AlertListState) place;
        // Without access the view is emptied and no request is made.
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        refresh(false);
    }

    @Override
    public void onStop() {
        autoRefreshTimer.cancel();
        previousToken = null;
        super.stop();
    }

    @Override
    protected void refresh(boolean quiet) {
        if (!isActive() || holdRefresh || currentState == null
                || !currentState.isAccessGranted(userPrivileges)) {
            return;
        }
        view.showLoadingIndicator(true);
        alertData.sendRequest(quiet, CALLER_ID, "", new AbstractDataModel.ResponseCallback<List<FiringRule>>() {
            @Override
            public void onSuccess(List<FiringRule> alerts) {
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                AlertFilter filter = AlertFilter.parseUrlFormat(currentState.getFilter());
                view.setFilter(filter.toTextFormat());
                List<FiringRule> filtered = new ArrayList<>();
                for (FiringRule alert : alerts) {
                    if (filter.test(alert)) {
                        filtered.add(alert);
                    }
                }
                Collections.sort(filtered, getComparator(currentState.getSortCriteria()));
                if (needViewReset()) {
                    view.resetScroll();
                }
                view.setData(filtered);
            }

            @Override
            public void onFailure(Throwable caught) {
                view.showLoadingIndicator(false);
                rpcErrorHandler.handleRpcError(caught);
            }

            @Override
            public void onCancelled() {
                // a newer request of this presenter answers
            }
        });
    }

    @Override
    protected boolean needViewReset() {
        // Records the current place: call it once per rendered response.
        boolean reset = !currentState.toString().equals(previousToken);
        previousToken = currentState.toString();
        return reset;
    }

    /**
     * Comparator of the sort key; an unknown key sorts by rule.
     */
    private static Comparator<FiringRule> getComparator(SortingCriteria criteria) {
        Comparator<FiringRule> comparator;
        if (criteria.getSortKey().equals(AlertListView.SORTBY_STATUS.getSortKey())) {
            comparator = new Comparator<FiringRule>() {
                @Override
                public int compare(FiringRule first, FiringRule second) {
                    return first.determineStatus().compareTo(second.determineStatus());
                }
            };
        } else if (criteria.getSortKey().equals(AlertListView.SORTBY_SUBJECT.getSortKey())) {
            comparator = new Comparator<FiringRule>() {
                @Override
                public int compare(FiringRule first, FiringRule second) {
                    return first.determineSubject().compareTo(second.determineSubject());
                }
            };
        } else {
            comparator = new Comparator<FiringRule>() {
                @Override
                public int compare(FiringRule first, FiringRule second) {
                    return String.valueOf(first.getRuleIdentifier()).compareTo(String.valueOf(second.getRuleIdentifier()));
                }
            };
        }
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

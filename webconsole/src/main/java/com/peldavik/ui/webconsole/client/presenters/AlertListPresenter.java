/*
 * Shows the firing alerts filtered and sorted by the current place, and reloads them every 30 s
 * through the base class's timer. The constructor connects the view's hold, filter, sort and
 * refresh events to the base-class observers. Only the filter event is handled here: it turns the
 * typed text into its URL form before going to the new place. A place change goes through
 * showState, which calls refresh. refresh asks the alert cache and, on the answer, reads the
 * filter and sort of the place current at that moment, renders the result, and resets the scroll
 * only when the place differs from the last rendering.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.AlertRawDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.state.ListState;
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

    /**
     * Passed to the cache with every request as this presenter's caller id.
     */
    private static final String CALLER_ID = AlertListPresenter.class.getSimpleName();

    private final AlertListView view;
    private final IsWidget mainPageWidget;
    private final AlertRawDataCache alertData;
    private final RpcErrorHandler rpcErrorHandler;

    @Inject
    public AlertListPresenter(final AlertListView view,
            @AlertListView.AlertListWidget final IsWidget mainPageWidget,
            AlertRawDataCache alertData,
            PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.alertData = alertData;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addHoldRefreshListObserver(holdRefreshObserver());
        // The place stores the filter in URL form. refresh parses it back with parseUrlFormat and
        // shows it as text again with toTextFormat, so both formats have to round-trip.
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                goToFilter(AlertFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
    }

    /**
     * startList calls refresh at once, but canRefresh stays false until onNewApplicationState has
     * set a place, so no request goes out before then. Setting the widget first makes sure the
     * view is attached before any data arrives.
     */
    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        view.resetScroll();
        startList();
    }

    /**
     * The cast relies on this presenter only ever being given alert list places.
     */
    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((AlertListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    /**
     * goToFilter and the sort observer copy the current place through this method, change the copy
     * and go to it. The current place must therefore be an AlertListState.
     */
    @Override
    protected ListState copyPlace(Place place) {
        return new AlertListState((AlertListState) place);
    }

    @Override
    protected void refresh(boolean quiet) {
        // canRefresh skips the request while the list is hidden, held by the view, has no place
        // yet, or has no access.
        if (!canRefresh()) {
            return;
        }
        view.showLoadingIndicator(true);
        alertData.sendRequest(quiet, CALLER_ID, "", new AbstractDataModel.ResponseCallback<List<FiringRule>>() {
            @Override
            public void onSuccess(List<FiringRule> alerts) {
                // The indicator is turned off before the isActive check, so an answer that arrives
                // after onStop still clears it. The data of such an answer is then not rendered.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // The filter and sort are read when the answer arrives, not when the request was
                // sent, so a place change made while the request was running is applied to this
                // answer.
                AlertFilter filter = AlertFilter.parseUrlFormat(getCurrentState().getFilter());
                view.setFilter(filter.toTextFormat());
                List<FiringRule> filtered = new ArrayList<>();
                for (FiringRule alert : alerts) {
                    if (filter.test(alert)) {
                        filtered.add(alert);
                    }
                }
                Collections.sort(filtered, getComparator(getCurrentState().getSortCriteria()));
                // needViewReset records the place as rendered, which is why it is called exactly
                // once per successful answer. An unchanged place keeps the scroll position across
                // quiet refreshes.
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

            // Nothing is done here, so the loading indicator stays on until the newer request's
            // onSuccess or onFailure turns it off.
            @Override
            public void onCancelled() {
                // a newer request of this presenter answers
            }
        });
    }

    /**
     * Comparator of the sort key; an unknown key sorts by rule.
     */
    private static Comparator<FiringRule> getComparator(SortingCriteria criteria) {
        // Any key other than status or subject falls through to the rule identifier. That covers
        // unknown keys too.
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
                    // String.valueOf turns a null identifier into the text "null", so a missing
                    // identifier does not throw. Identifiers compare as text, so "10" sorts before
                    // "9".
                    return String.valueOf(first.getRuleIdentifier()).compareTo(String.valueOf(second.getRuleIdentifier()));
                }
            };
        }
        // A descending sort reverses the comparator itself rather than the list.
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

/*
 * Shows the audit events filtered and sorted by the current place, and reloads them every 30 s
 * through the base class's timer. Unlike the alert list, it calls the RPC service directly.
 * Because the service has no cancel callback, each request is numbered and only the answer to the
 * newest one is used. The constructor connects the view's hold, filter, sort and refresh events to
 * the base-class observers, with the typed filter turned into its URL form. A place change goes
 * through showState into refresh. The answer is filtered and sorted by the place current when it
 * arrives, and the scroll is reset only when that place differs from the last rendering.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
import com.peldavik.ui.webconsole.client.state.ListState;
import com.peldavik.ui.webconsole.client.ui.auditlog.AuditLogFilter;
import com.peldavik.ui.webconsole.client.ui.auditlog.AuditLogListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.AuditLogRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The audit log: the audit events filtered by the text filter (e.g. the subject filter of a
 * LatestAuditLogCell link) and sorted as the place says, refreshed every 30 s.
 */
public class AuditLogListPresenter extends AbstractListPresenter {


    private final AuditLogListView view;
    private final IsWidget mainPageWidget;
    private final XssuiServiceAsync rpcService;
    private final RpcErrorHandler rpcErrorHandler;
    /**
     * Number of the newest request; older answers are dropped.
     */
    private int requestNumber;

    /**
     * All four observers are registered once, in the constructor, so they stay in place across
     * stop and start.
     */
    @Inject
    public AuditLogListPresenter(final AuditLogListView view,
            @AuditLogListView.AuditLogListWidget final IsWidget mainPageWidget,
            XssuiServiceAsync rpcService,
            PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.rpcService = rpcService;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addHoldRefreshListObserver(holdRefreshObserver());
        // The place keeps the filter in URL form. refresh turns it back with parseUrlFormat and
        // shows it as text in the filter box.
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                goToFilter(AuditLogFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
    }

    /**
     * startList calls refresh, but canRefresh stays false until onNewApplicationState gives a
     * place, so no request is sent before then.
     */
    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        view.resetScroll();
        startList();
    }

    /**
     * The cast relies on this presenter only being given audit log places.
     */
    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((AuditLogListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    /**
     * The copy is what goToFilter and the sort observer change and go to. It requires the current
     * place to be an AuditLogListState.
     */
    @Override
    protected ListState copyPlace(Place place) {
        return new AuditLogListState((AuditLogListState) place);
    }

    @Override
    protected void refresh(boolean quiet) {
        // Skips the request while the list is hidden, held, has no place yet, or has no access.
        if (!canRefresh()) {
            return;
        }
        view.showLoadingIndicator(true);
        // The number is taken before the call, so every refresh, quiet or not, makes the earlier
        // requests stale. For example, refreshes 1 and 2 are sent; when the answer to 1 arrives, 1
        // != 2 and it is dropped.
        final int thisRequest = ++requestNumber;
        // The events are asked for newest first, but the list is sorted again below by the place's
        // sort key, so this order does not decide what is shown.
        rpcService.getAuditLog(new AuditLogRequest.Builder().oldestLogFirst(false).build(),
                new AsyncCallback<List<AuditEvent>>() {
            @Override
            public void onSuccess(List<AuditEvent> events) {
                // A stale answer returns before touching the loading indicator. The answer to the
                // newest request is the one that turns it off.
                if (thisRequest != requestNumber) {
                    return;
                }
                // The indicator is cleared before the isActive check, so an answer after onStop
                // still hides it, while its data is not rendered.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // The filter and sort are read from the place current when the answer arrives, so
                // a navigation during the request is honoured.
                AuditLogFilter filter = AuditLogFilter.parseUrlFormat(getCurrentState().getFilter());
                view.setFilter(filter.toTextFormat());
                List<AuditEvent> filtered = new ArrayList<>();
                for (AuditEvent event : events) {
                    if (filter.test(event)) {
                        filtered.add(event);
                    }
                }
                Collections.sort(filtered, getComparator(getCurrentState().getSortCriteria()));
                // needViewReset records the rendered place, so it is called exactly once per used
                // answer. Quiet refreshes of the same place keep the scroll position.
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
        });
    }

    /**
     * Comparator of the sort key; an unknown key sorts by time.
     */
    private static Comparator<AuditEvent> getComparator(SortingCriteria criteria) {
        Comparator<AuditEvent> comparator;
        // Any other key, unknown ones included, sorts by timestamp.
        if (criteria.getSortKey().equals(AuditLogListView.SORTBY_USER.getSortKey())) {
            comparator = new Comparator<AuditEvent>() {
                @Override
                public int compare(AuditEvent first, AuditEvent second) {
                    // String.valueOf turns a null user name into "null", so it sorts as that text
                    // instead of throwing.
                    return String.valueOf(first.getUsername()).compareTo(String.valueOf(second.getUsername()));
                }
            };
        } else if (criteria.getSortKey().equals(AuditLogListView.SORTBY_SUBJECT.getSortKey())) {
            comparator = new Comparator<AuditEvent>() {
                @Override
                public int compare(AuditEvent first, AuditEvent second) {
                    return String.valueOf(first.getSubjectType()).compareTo(String.valueOf(second.getSubjectType()));
                }
            };
        } else {
            comparator = new Comparator<AuditEvent>() {
                @Override
                public int compare(AuditEvent first, AuditEvent second) {
                    // Ascending order puts the oldest event first. The descending order comes from
                    // reversing this comparator below.
                    return Long.valueOf(first.getTimestampInMs()).compareTo(second.getTimestampInMs());
                }
            };
        }
        // Descending order is made by reversing the comparator, which keeps the sort stable:
        // events with equal keys keep their relative order.
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

package com.peldavik.ui.webconsole.client.presenters;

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
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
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

    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;

    private final AuditLogListView view;
    private final IsWidget mainPageWidget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final Timer autoRefreshTimer;
    private AuditLogListState currentState;
    private String previousToken;
    private boolean holdRefresh;
    /**
     * Number of the newest request; older answers are dropped.
     */
    private int requestNumber;

    @Inject
    public AuditLogListPresenter(final AuditLogListView view,
            @AuditLogListView.AuditLogListWidget final IsWidget mainPageWidget,
            XssuiServiceAsync rpcService,
            final PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.rpcService = rpcService;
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
                AuditLogListState state = new AuditLogListState((AuditLogListState) placeController.getWhere());
                state.setFilter(AuditLogFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
                placeController.goTo(state);
            }
        });
        view.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                AuditLogListState state = new AuditLogListState((AuditLogListState) placeController.getWhere());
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
        currentState = (AuditLogListState) place;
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
        final int thisRequest = ++requestNumber;
        rpcService.getAuditLog(new AuditLogRequest.Builder().oldestLogFirst(false).build(),
                new AsyncCallback<List<AuditEvent>>() {
            @Override
            public void onSuccess(List<AuditEvent> events) {
                if (thisRequest != requestNumber) {
                    return;
                }
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                AuditLogFilter filter = AuditLogFilter.parseUrlFormat(currentState.getFilter());
                view.setFilter(filter.toTextFormat());
                List<AuditEvent> filtered = new ArrayList<>();
                for (AuditEvent event : events) {
                    if (filter.test(event)) {
                        filtered.add(event);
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
     * Comparator of the sort key; an unknown key sorts by time.
     */
    private static Comparator<AuditEvent> getComparator(SortingCriteria criteria) {
        Comparator<AuditEvent> comparator;
        if (criteria.getSortKey().equals(AuditLogListView.SORTBY_USER.getSortKey())) {
            comparator = new Comparator<AuditEvent>() {
                @Override
                public int compare(AuditEvent first, AuditEvent second) {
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
                    return Long.valueOf(first.getTimestampInMs()).compareTo(second.getTimestampInMs());
                }
            };
        }
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

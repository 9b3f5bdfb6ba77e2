/*
 * Shows the registered clients as a list that the text filter narrows and the chosen sort key
 * orders, and lets the user deregister selected clients. The view's filter, sort, refresh and hold
 * observers feed the list handling of AbstractListPresenter, which keeps the current ListState.
 * refresh asks ClientDataCache for the clients, then filters and sorts them in this presenter from
 * that state. A deregistration calls the RPC service and, on success, triggers a quiet refresh so
 * the list is reloaded.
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
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.ClientDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.ClientListState;
import com.peldavik.ui.webconsole.client.state.ListState;
import com.peldavik.ui.webconsole.client.ui.clients.ClientFilter;
import com.peldavik.ui.webconsole.client.ui.clients.ClientListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The client list: the clients filtered by the text filter and sorted as the place says, refreshed
 * every 30 s; deregisters the clients the view asks for.
 */
public class ClientListPresenter extends AbstractListPresenter {

    /**
     * Sent as the caller name with every request this presenter makes to the client cache.
     */
    private static final String CALLER_ID = ClientListPresenter.class.getSimpleName();

    private final ClientListView view;
    private final IsWidget mainPageWidget;
    private final ClientDataCache clientData;
    private final RpcErrorHandler rpcErrorHandler;

    @Inject
    public ClientListPresenter(final ClientListView view,
            @ClientListView.ClientListWidget final IsWidget mainPageWidget,
            ClientDataCache clientData,
            final XssuiServiceAsync rpcService,
            PlaceController placeController,
            UserPrivileges userPrivileges,
            final RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.clientData = clientData;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addHoldRefreshListObserver(holdRefreshObserver());
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                // The typed text is parsed and converted to its URL form for goToFilter; refresh
                // later parses it back from the place with parseUrlFormat.
                goToFilter(ClientFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
        view.addDeregisterClientsObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> clientUuids) {
                rpcService.deregisterClients(clientUuids, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        // Reloads the list with quiet set to true once the server has accepted the
                        // deregistration.
                        refresh(true);
                    }
                });
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        view.resetSelection();
        view.resetScroll();
        startList();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((ClientListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    @Override
    protected ListState copyPlace(Place place) {
        // Returns a new ClientListState built from the given one, not the same object.
        return new ClientListState((ClientListState) place);
    }

    @Override
    protected void refresh(boolean quiet) {
        // canRefresh comes from the base class; when it is false no request is sent and the
        // loading indicator is left untouched.
        if (!canRefresh()) {
            return;
        }
        view.showLoadingIndicator(true);
        // The request is built without setting any builder field; the filter and sort below are
        // applied here, not in the request.
        clientData.sendRequest(quiet, CALLER_ID, new ClientRequest.Builder().build(),
                new AbstractDataModel.ResponseCallback<List<Client>>() {
            @Override
            public void onSuccess(List<Client> clients) {
                // The indicator is hidden before the isActive check, so it does not stay visible
                // when the answer arrives after the page was left.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // The filter is read from the current place on each answer, and its text form is
                // written back so the filter box matches the place, for example after going back
                // in the history.
                ClientFilter filter = ClientFilter.parseUrlFormat(getCurrentState().getFilter());
                view.setFilter(filter.toTextFormat());
                List<Client> filtered = new ArrayList<>();
                for (Client client : clients) {
                    if (filter.test(client)) {
                        filtered.add(client);
                    }
                }
                // Collections.sort is stable, so clients that compare equal keep the order in
                // which the cache returned them.
                Collections.sort(filtered, getComparator(getCurrentState().getSortCriteria()));
                if (needViewReset()) {
                    view.resetScroll();
                }
                view.setData(filtered, clientData.getCompleteDataMap());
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

    /**
     * Comparator of the sort key; an unknown key sorts by hostname.
     */
    private static Comparator<Client> getComparator(SortingCriteria criteria) {
        Comparator<Client> comparator;
        // Only the mount point and status keys get their own comparators; any other key, the
        // hostname key included, falls through to the hostname comparison.
        if (criteria.getSortKey().equals(ClientListView.SORTBY_MOUNT_POINT.getSortKey())) {
            comparator = new Comparator<Client>() {
                @Override
                public int compare(Client first, Client second) {
                    return StringUtil.compareAlphanumeric(first.getMountPoint(), second.getMountPoint());
                }
            };
        } else if (criteria.getSortKey().equals(ClientListView.SORTBY_STATUS.getSortKey())) {
            comparator = new Comparator<Client>() {
                @Override
                public int compare(Client first, Client second) {
                    // Boolean order puts false before true, so an ascending status sort lists
                    // unavailable clients first: for A unavailable and B available, compare(A, B)
                    // is negative.
                    return Boolean.valueOf(isAvailable(first)).compareTo(isAvailable(second));
                }
            };
        } else {
            comparator = new Comparator<Client>() {
                @Override
                public int compare(Client first, Client second) {
                    return StringUtil.compareAlphanumeric(first.getHostname(), second.getHostname());
                }
            };
        }
        // Descending reverses the whole comparison, so a descending status sort puts available
        // clients first.
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }

    private static boolean isAvailable(Client client) {
        // A client whose service is null counts as unavailable.
        return client.getService() != null && client.getService().isAvailable();
    }
}

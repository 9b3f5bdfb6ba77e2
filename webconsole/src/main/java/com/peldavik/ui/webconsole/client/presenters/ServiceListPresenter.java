/*
 * Shows the services in a list view, grouped, filtered and sorted as the current place says, and
 * opens a service's own page on request. A refresh asks the service cache for all services, then
 * parses the place's query and keeps the matching services. These are sorted by group id first and
 * by the chosen key second, then handed to the view with the group name. The current place, the
 * activity flag and the refresh hold come from AbstractListPresenter.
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
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.ServiceDataCache;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.state.ListState;
import com.peldavik.ui.webconsole.client.state.ServiceListState;
import com.peldavik.ui.webconsole.client.state.ServicePageState;
import com.peldavik.ui.webconsole.client.ui.services.ServiceListView;
import com.peldavik.ui.webconsole.client.ui.services.filter.ServiceFilter;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.MultiComparator;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor.ServiceGroupType;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The service list: services filtered by a query, grouped and sorted as the place says, refreshed
 * every 30 s.
 */
public class ServiceListPresenter extends AbstractListPresenter {

    /**
     * Tag sent with every request to the service cache, identifying this presenter as the caller.
     */
    private static final String CALLER_ID = ServiceListPresenter.class.getSimpleName();

    private final ServiceListView view;
    private final IsWidget mainPageWidget;
    private final ServiceDataCache serviceData;
    private final RpcErrorHandler rpcErrorHandler;

    @Inject
    public ServiceListPresenter(final ServiceListView view,
            @ServiceListView.ServiceListWidget final IsWidget mainPageWidget,
            ServiceDataCache serviceData,
            final PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.serviceData = serviceData;
        this.rpcErrorHandler = rpcErrorHandler;

        // Hold, group, filter, sort and refresh events all go to observers built by the base
        // class; only the filter prompt and page opening are handled here.
        view.addHoldRefreshListObserver(holdRefreshObserver());
        view.addGroupBy(groupByObserver());
        view.addFilterObserver(filterObserver());
        view.addFilterPromptObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction prompt) {
                // Validates the partly typed query against the service cache and shows
                // describeFilterError's text for the result as the prompt.
                view.showFilterPrompt(describeFilterError(ServiceFilter.validateQueryAction(prompt, serviceData)));
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
        view.addOpenServicePageObserver(new Observer<String>() {
            @Override
            public void update(String serviceUuid) {
                // Navigates to the page place of the service with that uuid; the list itself is
                // not changed.
                placeController.goTo(new ServicePageState(serviceUuid));
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        // The scroll is reset on every start, before startList hands control of the list cycle to
        // the base class.
        view.resetScroll();
        startList();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((ServiceListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    @Override
    protected ListState copyPlace(Place place) {
        // Builds a new ServiceListState from the place for the base class to keep as its current
        // state.
        return new ServiceListState((ServiceListState) place);
    }

    @Override
    protected void refresh(boolean quiet) {
        // The base class decides whether a refresh may run; when it may not, nothing is sent and
        // the loading indicator is left as it is.
        if (!canRefresh()) {
            return;
        }
        view.showLoadingIndicator(true);
        // quiet is passed straight to the cache along with this presenter's tag.
        serviceData.sendRequest(quiet, CALLER_ID, "",
                new AbstractDataModel.ResponseCallback<List<ServiceDescriptor>>() {
            @Override
            public void onSuccess(List<ServiceDescriptor> services) {
                // The indicator is cleared even when the presenter is no longer active, so it does
                // not stay on after a stop.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // The filter text is written back to the view before parsing, so a query that
                // fails to parse stays visible next to its error.
                view.setFilter(getCurrentState().getFilter());
                ServiceFilter filter;
                try {
                    // On a parse or token error only the error is shown; setData is not called, so
                    // the previously shown services remain.
                    filter = ServiceFilter.parse(getCurrentState().getFilter(), serviceData);
                } catch (QueryParseException | TokenMgrException e) {
                    view.showFilterError(describeFilterError(e));
                    return;
                }
                List<ServiceDescriptor> filtered = new ArrayList<>();
                for (ServiceDescriptor service : services) {
                    if (filter.test(service)) {
                        filtered.add(service);
                    }
                }
                // The place's group must be the name of a ServiceGroupType constant; valueOf
                // throws for any other value.
                final ServiceGroupType groupType = ServiceGroupType.valueOf(getCurrentState().getGroup());
                // The group id comparator is added before the sort-key comparator, and only the
                // latter is reversed for descending order, so group ids always compare ascending.
                Collections.sort(filtered, new MultiComparator.Builder<ServiceDescriptor>()
                        .add(new Comparator<ServiceDescriptor>() {
                            @Override
                            public int compare(ServiceDescriptor first, ServiceDescriptor second) {
                                // Group ids for the chosen group type are ordered by their own
                                // compareTo.
                                return first.extractGroupIdByGroupType(groupType)
                                        .compareTo(second.extractGroupIdByGroupType(groupType));
                            }
                        })
                        .add(getComparator(getCurrentState().getSortCriteria()))
                        .build());
                if (needViewReset()) {
                    view.resetScroll();
                }
                // The group name is passed with the sorted services so the view can lay them out
                // by that grouping.
                view.setData(filtered, getCurrentState().getGroup());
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
     * Comparator of the sort key; an unknown key sorts by name.
     */
    private static Comparator<ServiceDescriptor> getComparator(SortingCriteria criteria) {
        Comparator<ServiceDescriptor> comparator;
        // Type and status have their own comparators; any other key sorts by name.
        if (criteria.getSortKey().equals(ServiceListView.SORTBY_TYPE.getSortKey())) {
            comparator = new Comparator<ServiceDescriptor>() {
                @Override
                public int compare(ServiceDescriptor first, ServiceDescriptor second) {
                    // String.valueOf turns a null service type into the text "null", so it is
                    // compared instead of throwing.
                    return String.valueOf(first.getServiceType()).compareTo(String.valueOf(second.getServiceType()));
                }
            };
        } else if (criteria.getSortKey().equals(ServiceListView.SORTBY_STATUS.getSortKey())) {
            comparator = new Comparator<ServiceDescriptor>() {
                @Override
                public int compare(ServiceDescriptor first, ServiceDescriptor second) {
                    // Boolean order puts false before true, so in ascending order unavailable
                    // services come before available ones.
                    return Boolean.valueOf(first.isAvailable()).compareTo(second.isAvailable());
                }
            };
        } else {
            comparator = new Comparator<ServiceDescriptor>() {
                @Override
                public int compare(ServiceDescriptor first, ServiceDescriptor second) {
                    // Names are ordered by compareAlphanumeric.
                    return StringUtil.compareAlphanumeric(first.getServiceName(), second.getServiceName());
                }
            };
        }
        // For descending order, reverseOrder flips every comparison of the chosen comparator.
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

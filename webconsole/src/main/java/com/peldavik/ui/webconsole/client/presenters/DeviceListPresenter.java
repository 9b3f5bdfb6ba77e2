/*
 * Shows the storage devices as a list narrowed by a query, grouped by the place's group type and
 * ordered by the sort key. The view's observers feed the list handling of AbstractListPresenter,
 * which keeps the current ListState. refresh fetches the devices from DeviceDataCache and does all
 * filtering and sorting in this presenter from that state. The place's filter is first converted
 * to query text. When that text names a placement group, devices are matched by their tags instead
 * of by a parsed query. While the user types, a separate prompt observer validates the text and
 * shows any error.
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
import com.peldavik.ui.webconsole.client.data.DeviceDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.ListState;
import com.peldavik.ui.webconsole.client.ui.devices.DeviceListView;
import com.peldavik.ui.webconsole.client.ui.devices.filter.DeviceFilter;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.MultiComparator;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor.DeviceGroupType;
import com.peldavik.ui.webconsole.shared.devices.DeviceGroup;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The device list: devices filtered by a query, grouped and sorted as the place says, refreshed
 * every 30 s. The links of other pages ("ID:&lt;id&gt;", "PLACEMENT_GROUP:&lt;group&gt;", see
 * ui.devices.DeviceFilter) are turned into a query or a placement group.
 */
public class DeviceListPresenter extends AbstractListPresenter {

    private static final String CALLER_ID = DeviceListPresenter.class.getSimpleName();

    private final DeviceListView view;
    private final IsWidget mainPageWidget;
    private final DeviceDataCache deviceData;
    private final RpcErrorHandler rpcErrorHandler;

    @Inject
    public DeviceListPresenter(final DeviceListView view,
            @DeviceListView.DeviceListWidget final IsWidget mainPageWidget,
            DeviceDataCache deviceData,
            PlaceController placeController,
            UserPrivileges userPrivileges,
            RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.deviceData = deviceData;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addHoldRefreshListObserver(holdRefreshObserver());
        view.addGroupBy(groupByObserver());
        view.addFilterObserver(filterObserver());
        view.addFilterPromptObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction prompt) {
                // validateQueryAction checks the typed text against the cached device data without
                // changing the place; the view shows whatever describeFilterError makes of the
                // result.
                view.showFilterPrompt(describeFilterError(DeviceFilter.validateQueryAction(prompt, deviceData)));
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        view.resetScroll();
        startList();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((DeviceListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    @Override
    protected ListState copyPlace(Place place) {
        return new DeviceListState((DeviceListState) place);
    }

    @Override
    protected void refresh(boolean quiet) {
        if (!canRefresh()) {
            return;
        }
        view.showLoadingIndicator(true);
        deviceData.sendRequest(quiet, CALLER_ID, "", new AbstractDataModel.ResponseCallback<List<DeviceDescriptor>>() {
            @Override
            public void onSuccess(List<DeviceDescriptor> devices) {
                // Hidden before the isActive check, so the indicator does not stay on when the
                // answer comes after the page was left.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // This DeviceFilter is the one in ui.devices, not the imported parser class: it
                // turns the place's filter into query text and detects a placement group in it.
                String query = com.peldavik.ui.webconsole.client.ui.devices.DeviceFilter.toQuery(getCurrentState().getFilter());
                DeviceGroup placementGroup = com.peldavik.ui.webconsole.client.ui.devices.DeviceFilter.toDeviceGroup(query);
                view.setFilter(query);
                DeviceFilter filter;
                try {
                    // When a placement group was recognised, the query text itself is not parsed;
                    // the tag match on the group narrows the list below.
                    filter = DeviceFilter.parse(placementGroup == null ? query : "", deviceData);
                } catch (QueryParseException | TokenMgrException e) {
                    // On a parse error the method returns before setData, so the view keeps its
                    // previous list and only shows the error.
                    view.showFilterError(describeFilterError(e));
                    return;
                }
                List<DeviceDescriptor> filtered = new ArrayList<>();
                for (DeviceDescriptor device : devices) {
                    if (filter.test(device)
                            && (placementGroup == null || placementGroup.hasMatches(device.getDeviceTagList()))) {
                        filtered.add(device);
                    }
                }
                // valueOf throws IllegalArgumentException if the place's group string names no
                // DeviceGroupType constant.
                final DeviceGroupType groupType = DeviceGroupType.valueOf(getCurrentState().getGroup());
                // The group-id comparator is added before the sort comparator, and only the latter
                // is reversed by getComparator for a descending sort, so the group order does not
                // flip with the sort direction.
                Collections.sort(filtered, new MultiComparator.Builder<DeviceDescriptor>()
                        .add(new Comparator<DeviceDescriptor>() {
                            @Override
                            public int compare(DeviceDescriptor first, DeviceDescriptor second) {
                                return DeviceListView.groupIdOf(first, groupType)
                                        .compareTo(DeviceListView.groupIdOf(second, groupType));
                            }
                        })
                        .add(getComparator(getCurrentState().getSortCriteria()))
                        .build());
                if (needViewReset()) {
                    view.resetScroll();
                }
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
     * Comparator of the sort key; an unknown key sorts by device id.
     */
    private static Comparator<DeviceDescriptor> getComparator(SortingCriteria criteria) {
        Comparator<DeviceDescriptor> comparator;
        // Only the hostname and usage keys get their own comparators; any other key, the device id
        // key included, compares device ids.
        if (criteria.getSortKey().equals(DeviceListView.SORTBY_HOSTNAME.getSortKey())) {
            comparator = new Comparator<DeviceDescriptor>() {
                @Override
                public int compare(DeviceDescriptor first, DeviceDescriptor second) {
                    return StringUtil.compareAlphanumeric(first.getHostname(), second.getHostname());
                }
            };
        } else if (criteria.getSortKey().equals(DeviceListView.SORTBY_USAGE.getSortKey())) {
            comparator = new Comparator<DeviceDescriptor>() {
                @Override
                public int compare(DeviceDescriptor first, DeviceDescriptor second) {
                    return Double.compare(usage(first), usage(second));
                }
            };
        } else {
            comparator = new Comparator<DeviceDescriptor>() {
                @Override
                public int compare(DeviceDescriptor first, DeviceDescriptor second) {
                    return StringUtil.compareAlphanumeric(first.getDeviceId(), second.getDeviceId());
                }
            };
        }
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }

    private static double usage(DeviceDescriptor device) {
        // Usage is the used fraction of the total, for example 250 of 1000 bytes gives 0.25; a
        // total of 0 or less yields 0 instead of dividing, so such devices sort like empty ones.
        return device.getTotalSpaceInBytes() > 0
                ? (double) device.getUsedSpaceInBytes() / device.getTotalSpaceInBytes() : 0;
    }
}

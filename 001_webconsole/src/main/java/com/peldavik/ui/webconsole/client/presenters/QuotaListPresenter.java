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
import com.peldavik.ui.webconsole.client.data.QuotaDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.state.QuotaListState;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaListView;
import com.peldavik.ui.webconsole.client.ui.quotas.filter.QuotaFilter;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;
import com.peldavik.ui.webconsole.shared.volumes.GetVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The quota list: quotas filtered by a query and sorted as the place says, refreshed every 30 s;
 * saves the quotas edited in the view. The volumes are loaded first (from the cache where it
 * holds them) for the edit dialog.
 */
public class QuotaListPresenter extends AbstractListPresenter {

    private static final String CALLER_ID = QuotaListPresenter.class.getSimpleName();
    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;

    private final QuotaListView view;
    private final IsWidget mainPageWidget;
    private final QuotaDataCache quotaData;
    private final VolumeDataCache volumeData;
    private final VolumeResolver volumeResolver;
    private final TenantResolver tenantResolver;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final Timer autoRefreshTimer;
    private QuotaListState currentState;
    private String previousToken;
    private boolean holdRefresh;

    @Inject
    public QuotaListPresenter(final QuotaListView view,
            @QuotaListView.QuotaListWidget final IsWidget mainPageWidget,
            QuotaDataCache quotaData,
            VolumeDataCache volumeData,
            VolumeResolver volumeResolver,
            TenantResolver tenantResolver,
            final XssuiServiceAsync rpcService,
            final PlaceController placeController,
            UserPrivileges userPrivileges,
            final RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.quotaData = quotaData;
        this.volumeData = volumeData;
        this.volumeResolver = volumeResolver;
        this.tenantResolver = tenantResolver;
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
                QuotaListState state = new QuotaListState((QuotaListState) placeController.getWhere());
                state.setFilter(filterAction.getValue());
                placeController.goTo(state);
            }
        });
        view.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                QuotaListState state = new QuotaListState((QuotaListState) placeController.getWhere());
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
        view.addSaveQuotaObserver(new Observer<Quota>() {
            @Override
            public void update(Quota quota) {
                rpcService.setQuota(Lists.newArrayList(quota), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        refresh(true);
                    }
                });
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
        currentState = (QuotaListState) place;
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
    protected void refresh(final boolean quiet) {
        if (!isActive() || holdRefresh || currentState == null
                || !currentState.isAccessGranted(userPrivileges)) {
            return;
        }
        view.showLoadingIndicator(true);
        volumeData.sendRequest(false, CALLER_ID, new GetVolumeRequest.Builder().build(),
                new AbstractDataModel.ResponseCallback<List<VolumeDescriptor>>() {
            @Override
            public void onSuccess(List<VolumeDescriptor> volumes) {
                requestQuotas(quiet, volumes);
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

    private void requestQuotas(boolean quiet, final List<VolumeDescriptor> volumes) {
        quotaData.sendRequest(quiet, CALLER_ID, new QuotaRequest.Builder().build(),
                new AbstractDataModel.ResponseCallback<List<Quota>>() {
            @Override
            public void onSuccess(List<Quota> quotas) {
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                view.setFilter(currentState.getFilter());
                QuotaFilter filter;
                try {
                    filter = QuotaFilter.parse(currentState.getFilter(), quotaData, volumeResolver, tenantResolver);
                } catch (QueryParseException | TokenMgrException e) {
                    view.showFilterError(e.getMessage());
                    return;
                }
                List<Quota> filtered = new ArrayList<>();
                for (Quota quota : quotas) {
                    if (quota.getEntity() != null && filter.test(quota)) {
                        filtered.add(quota);
                    }
                }
                Collections.sort(filtered, getComparator(currentState.getSortCriteria()));
                if (needViewReset()) {
                    view.resetScroll();
                }
                view.setData(filtered, volumes);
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
     * Comparator of the sort key; an unknown key sorts by target name.
     */
    private Comparator<Quota> getComparator(SortingCriteria criteria) {
        Comparator<Quota> comparator;
        if (criteria.getSortKey().equals(QuotaListView.SORTBY_TYPE.getSortKey())) {
            comparator = new Comparator<Quota>() {
                @Override
                public int compare(Quota first, Quota second) {
                    return first.getEntity().getEntityType().compareTo(second.getEntity().getEntityType());
                }
            };
        } else {
            comparator = new Comparator<Quota>() {
                @Override
                public int compare(Quota first, Quota second) {
                    return StringUtil.compareAlphanumeric(
                            QuotaListView.getTargetName(first.getEntity(), volumeResolver, tenantResolver),
                            QuotaListView.getTargetName(second.getEntity(), volumeResolver, tenantResolver));
                }
            };
        }
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

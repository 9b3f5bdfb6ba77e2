/*
 * Shows quotas in a list view and saves quota edits made in it. A refresh first asks the volume
 * cache for all volumes, then asks the quota cache for all quotas. Only when both have answered
 * does it filter the quotas by the place's query, sort them and hand them to the view together
 * with the volumes. The current place, the activity flag and the refresh hold come from
 * AbstractListPresenter through getCurrentState, isActive, canRefresh and needViewReset. A saved
 * quota is followed by a refresh with quiet set to true.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.collect.Lists;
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
import com.peldavik.ui.webconsole.client.data.QuotaDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.state.ListState;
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

    /**
     * Tag sent with every request to the volume and quota caches, identifying this presenter as
     * the caller.
     */
    private static final String CALLER_ID = QuotaListPresenter.class.getSimpleName();

    private final QuotaListView view;
    private final IsWidget mainPageWidget;
    private final QuotaDataCache quotaData;
    private final VolumeDataCache volumeData;
    private final VolumeResolver volumeResolver;
    private final TenantResolver tenantResolver;
    private final RpcErrorHandler rpcErrorHandler;

    @Inject
    public QuotaListPresenter(final QuotaListView view,
            @QuotaListView.QuotaListWidget final IsWidget mainPageWidget,
            QuotaDataCache quotaData,
            VolumeDataCache volumeData,
            VolumeResolver volumeResolver,
            TenantResolver tenantResolver,
            final XssuiServiceAsync rpcService,
            PlaceController placeController,
            UserPrivileges userPrivileges,
            final RpcErrorHandler rpcErrorHandler) {
        super(placeController, userPrivileges);
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.quotaData = quotaData;
        this.volumeData = volumeData;
        this.volumeResolver = volumeResolver;
        this.tenantResolver = tenantResolver;
        this.rpcErrorHandler = rpcErrorHandler;

        // Hold, filter, sort and refresh events go to observers built by the base class; only the
        // filter prompt and quota saving are handled here.
        view.addHoldRefreshListObserver(holdRefreshObserver());
        view.addFilterObserver(filterObserver());
        view.addFilterPromptObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction prompt) {
                // Validates the partly typed query against the quota data and the volume and
                // tenant resolvers, and shows describeFilterError's text for the result as the
                // prompt.
                view.showFilterPrompt(describeFilterError(
                        QuotaFilter.validateQueryAction(prompt, quotaData, volumeResolver, tenantResolver)));
            }
        });
        view.addSortByObserver(sortByObserver());
        view.addRefreshObserver(refreshObserver());
        view.addSaveQuotaObserver(new Observer<Quota>() {
            @Override
            public void update(Quota quota) {
                // The single edited quota is wrapped in a one-element list for setQuota; on
                // failure the shared RPC error handler reports it and the list is not reloaded.
                rpcService.setQuota(Lists.newArrayList(quota), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        // Reloads with quiet set to true so the list shows the quota as stored.
                        refresh(true);
                    }
                });
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        // The scroll is reset on every start, before startList hands control of the list cycle to
        // the base class.
        panel.setWidget(mainPageWidget);
        view.resetScroll();
        startList();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Without access the view is emptied and no request is made.
        if (!showState((QuotaListState) place)) {
            view.clearAll();
        }
    }

    @Override
    public void onStop() {
        stopList();
    }

    @Override
    protected ListState copyPlace(Place place) {
        // Builds a new QuotaListState from the place for the base class to keep as its current
        // state.
        return new QuotaListState((QuotaListState) place);
    }

    @Override
    protected void refresh(final boolean quiet) {
        // The base class decides whether a refresh may run; when it may not, nothing is sent and
        // the loading indicator is left as it is.
        if (!canRefresh()) {
            return;
        }
        // The indicator is switched off only in the quota callbacks or on a volume failure; on
        // cancellation it stays on, left to the newer request.
        view.showLoadingIndicator(true);
        // Volumes are loaded first, always with false as the first argument whatever quiet is, and
        // with a request built from defaults. Quotas are asked for only once the volumes arrive,
        // so setData always gets both together.
        volumeData.sendRequest(false, CALLER_ID, new GetVolumeRequest.Builder().build(),
                new AbstractDataModel.ResponseCallback<List<VolumeDescriptor>>() {
            @Override
            public void onSuccess(List<VolumeDescriptor> volumes) {
                // The caller's quiet flag applies to the quota request only.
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

    /**
     * Second stage of refresh: loads the quotas and shows them next to the volumes already
     * fetched.
     */
    private void requestQuotas(boolean quiet, final List<VolumeDescriptor> volumes) {
        quotaData.sendRequest(quiet, CALLER_ID, new QuotaRequest.Builder().build(),
                new AbstractDataModel.ResponseCallback<List<Quota>>() {
            @Override
            public void onSuccess(List<Quota> quotas) {
                // The indicator is cleared even when the presenter is no longer active, so it does
                // not stay on after a stop.
                view.showLoadingIndicator(false);
                if (!isActive()) {
                    return;
                }
                // The filter text is written back to the view before parsing, so a query that
                // fails to parse stays visible next to its error.
                view.setFilter(getCurrentState().getFilter());
                QuotaFilter filter;
                try {
                    // Parsing needs the quota data and both resolvers. On a parse or token error
                    // only the error is shown; setData is not called, so the previously shown
                    // quotas remain.
                    filter = QuotaFilter.parse(getCurrentState().getFilter(), quotaData, volumeResolver, tenantResolver);
                } catch (QueryParseException | TokenMgrException e) {
                    view.showFilterError(describeFilterError(e));
                    return;
                }
                List<Quota> filtered = new ArrayList<>();
                for (Quota quota : quotas) {
                    // Quotas without an entity are dropped here; both comparators call getEntity()
                    // on each quota and rely on this.
                    if (quota.getEntity() != null && filter.test(quota)) {
                        filtered.add(quota);
                    }
                }
                // Sorts in place by the key and direction of the place's sort criteria.
                Collections.sort(filtered, getComparator(getCurrentState().getSortCriteria()));
                // The base class decides whether the scroll is reset; otherwise the position is
                // kept across refreshes.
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

    /**
     * Comparator of the sort key; an unknown key sorts by target name.
     */
    private Comparator<Quota> getComparator(SortingCriteria criteria) {
        Comparator<Quota> comparator;
        // Only the type key is matched; any other key falls through to the target-name comparator.
        if (criteria.getSortKey().equals(QuotaListView.SORTBY_TYPE.getSortKey())) {
            comparator = new Comparator<Quota>() {
                @Override
                public int compare(Quota first, Quota second) {
                    // Entity types are ordered by their own compareTo.
                    return first.getEntity().getEntityType().compareTo(second.getEntity().getEntityType());
                }
            };
        } else {
            comparator = new Comparator<Quota>() {
                @Override
                public int compare(Quota first, Quota second) {
                    // Target names come from the view's getTargetName with the volume and tenant
                    // resolvers, and compareAlphanumeric orders them.
                    return StringUtil.compareAlphanumeric(
                            QuotaListView.getTargetName(first.getEntity(), volumeResolver, tenantResolver),
                            QuotaListView.getTargetName(second.getEntity(), volumeResolver, tenantResolver));
                }
            };
        }
        // For descending order the comparator is wrapped in reverseOrder, which flips every
        // comparison; for example, type A before type B becomes B before A.
        return criteria.isAscending() ? comparator : Collections.reverseOrder(comparator);
    }
}

/*
 * Drives the logged-in user's own page. Each new place is access-checked, then the user
 * configuration with its S3 settings, the user's accounting and the quotas are fetched over RPC
 * and passed to the view, each with the sort criteria held in the place. A sort click does not
 * sort locally. It builds a new place that keeps both tables' sort criteria, replaces the clicked
 * one, and navigates to it. Access key actions go straight to the service, and only the user
 * section is reloaded afterwards.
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
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.StateKey;
import com.peldavik.ui.webconsole.client.ui.myquobyte.MyPeldavikPageView;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingRequest;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The logged-in user's own page: the user with groups, tenants and access keys, the S3 endpoints,
 * the user's usage per volume and the quotas, each table sorted as the place says.
 */
@Singleton
public class MyPeldavikPagePresenter extends XssuiActivity {

    private final MyPeldavikPageView view;
    private final IsWidget widget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    /**
     * Place last given to onNewApplicationState. The sort observer and the accounting and quota
     * callbacks read it, so they rely on a place having arrived before a sort click or a load
     * answer.
     */
    private MyPeldavikPageState currentState;

    @Inject
    public MyPeldavikPagePresenter(MyPeldavikPageView view, @MyPeldavikPageView.MyPeldavikPageWidget IsWidget widget,
            final XssuiServiceAsync rpcService, UserPrivileges userPrivileges, final RpcErrorHandler rpcErrorHandler,
            final PlaceController placeController, GoToTargetObserver goToTargetObserver) {
        this.view = view;
        this.widget = widget;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addGoToTargetObserver(goToTargetObserver);
        view.addSortByObserver(new Observer<SortingRequest>() {
            @Override
            public void update(SortingRequest request) {
                // Both sort keys are copied from the current place before the clicked one is
                // overwritten, so sorting one table keeps the other's order. For example, a click
                // on the quota table carries over the accounting sort unchanged.
                MyPeldavikPageState state = new MyPeldavikPageState();
                state.setSortCriteria(StateKey.SORT_ACCOUNTING, currentState.getSortCriteria(StateKey.SORT_ACCOUNTING));
                state.setSortCriteria(StateKey.SORT_QUOTA, currentState.getSortCriteria(StateKey.SORT_QUOTA));
                state.setSortCriteria(request.getStateKey(), request.getSortingCriteria());
                placeController.goTo(state);
            }
        });
        view.addRequestAccessKeyActionObserver(new Observer<AccessKeyActionRequest>() {
            @Override
            public void update(final AccessKeyActionRequest request) {
                rpcService.processAccessKeyAction(request, new AsyncCallback<AccessKeyCredentials>() {
                    @Override
                    public void onSuccess(AccessKeyCredentials credentials) {
                        // Credentials reach the view only after a CREATE action that returns
                        // non-null credentials. For every successful action the user section is
                        // reloaded, so the view's user data matches the service again.
                        if (request.getAction() == AccessKeyActionRequest.Action.CREATE && credentials != null) {
                            MyPeldavikPagePresenter.this.view.setAccessKeyCreated(credentials);
                        }
                        loadUser();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }
                });
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        // Nothing is loaded here; loading starts from onNewApplicationState when a place arrives.
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The cast relies on this presenter only receiving MyPeldavikPageState places. Without
        // access the view is cleared and no RPC is sent, but currentState is still replaced.
        currentState = (MyPeldavikPageState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        // The three loads run side by side and their answers may come in any order; each one fills
        // only its own part of the view.
        loadUser();
        loadAccounting();
        loadQuotas();
    }

    private void loadUser() {
        rpcService.getLoggedInUserConfiguration(new AsyncCallback<UserConfiguration>() {
            @Override
            public void onSuccess(final UserConfiguration user) {
                // S3 settings are asked for only after the user configuration arrives. If that
                // second call fails, the user is still shown with a null S3 config and no error is
                // reported.
                rpcService.getS3Config(new AsyncCallback<S3ProxyConfig>() {
                    @Override
                    public void onSuccess(S3ProxyConfig s3Config) {
                        view.setUser(user, s3Config);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        view.setUser(user, null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }

    private void loadAccounting() {
        // Accounting is requested for exactly one entity: a USER whose identifier is the logged-in
        // user's name from UserPrivileges.
        List<Entity> entities = Lists.newArrayList(new Entity.Builder().type(Entity.Type.USER)
                .identifier(userPrivileges.getLoggedInUser()).build());
        rpcService.getAccounting(entities, new AsyncCallback<List<EntityUsage>>() {
            @Override
            public void onSuccess(List<EntityUsage> usages) {
                // Sort criteria are read when the answer arrives, not when the request was sent,
                // so a newer place's criteria apply.
                view.setAccounting(usages, currentState.getSortCriteria(StateKey.SORT_ACCOUNTING));
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }

    private void loadQuotas() {
        // The request is built with no builder options set. The view gets whatever list the
        // service returns, ordered by the place's quota sort.
        rpcService.getQuotas(new QuotaRequest.Builder().build(), new AsyncCallback<List<Quota>>() {
            @Override
            public void onSuccess(List<Quota> quotas) {
                view.setQuotUsage(quotas, currentState.getSortCriteria(StateKey.SORT_QUOTA));
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }
}

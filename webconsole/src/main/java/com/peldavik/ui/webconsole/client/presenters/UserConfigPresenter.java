/*
 * Drives the users page: once its place is entered and access is granted, it fetches the user list
 * through the shared data cache and shows it in the view. Access key actions raised by the view go
 * straight to the RPC service. A successful action reloads the list, and a creation also passes
 * the returned credentials to the view. The view, widget and error handler are shared by the
 * observer, start and the state handler, while the RPC service is held only by the observer.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.UserConfigDataCache;
import com.peldavik.ui.webconsole.client.state.UserConfigState;
import com.peldavik.ui.webconsole.client.ui.config.users.UserConfigView;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter of the users page: lists the users and creates and deletes their access keys.
 */
@Singleton
public class UserConfigPresenter extends XssuiActivity {

    /**
     * Tags this presenter's requests to the data cache, as the simple class name.
     */
    private static final String CALLER_ID = UserConfigPresenter.class.getSimpleName();

    private final UserConfigView view;
    private final IsWidget widget;
    private final RpcErrorHandler rpcErrorHandler;
    private final UserConfigDataCache dataCache;
    private final UserPrivileges userPrivileges;

    @Inject
    public UserConfigPresenter(final UserConfigView view,
                               @UserConfigView.UserConfigWidget IsWidget widget,
                               final RpcErrorHandler rpcErrorHandler,
                               final XssuiServiceAsync rpcService,
                               UserConfigDataCache dataCache,
                               UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.dataCache = dataCache;
        this.userPrivileges = userPrivileges;

        // Registered once, in the constructor; the RPC service is captured here and not kept as a
        // field.
        view.addAccessKeyActionObserver(new Observer<AccessKeyActionRequest>() {
            @Override
            public void update(final AccessKeyActionRequest request) {
                rpcService.processAccessKeyAction(request, new AsyncCallback<AccessKeyCredentials>() {
                    @Override
                    public void onSuccess(AccessKeyCredentials credentials) {
                        // Only a creation hands credentials back to the view; other actions just
                        // lead to the reload below.
                        if (request.getAction() == AccessKeyActionRequest.Action.CREATE) {
                            view.setAccessKeyCreated(credentials);
                        }
                        // Reloads after any successful action so the view shows the changed keys.
                        load();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A failed creation still tells the view, with null credentials; on
                        // failure the list is not reloaded.
                        if (request.getAction() == AccessKeyActionRequest.Action.CREATE) {
                            view.setAccessKeyCreated(null);
                        }
                        rpcErrorHandler.handleRpcError(e);
                    }
                });
            }
        });
    }

    @Override
    public String mayStop() {
        // The page holds no edits.
        return null;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus bus) {
        // Only shows the widget and resets its scroll; the data is requested from
        // onNewApplicationState.
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The place must be a UserConfigState, or the cast throws. Without access the view is
        // emptied and nothing is requested.
        if (!((UserConfigState) place).isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        load();
    }

    private void load() {
        // The list goes to setData and errors go to the shared handler; a cancelled request leaves
        // the view as it was.
        dataCache.sendRequest(true, CALLER_ID, "", new AbstractDataModel.ResponseCallback<List<UserConfiguration>>() {
            @Override
            public void onSuccess(List<UserConfiguration> users) {
                view.setData(users);
            }

            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }
}

/*
 * Fetches the licence from the server each time the page's place arrives and shows it; without
 * access the view is cleared and no request is sent. There is no timer and no stored state, so the
 * licence shown stays as loaded until the next place.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.LicenseConfigState;
import com.peldavik.ui.webconsole.client.ui.config.license.LicenseConfigView;
import com.peldavik.ui.webconsole.shared.configs.License;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter of the licence page, which shows the licence the cluster reports.
 */
@Singleton
public class LicenseConfigPresenter extends XssuiActivity {

    private final LicenseConfigView view;
    private final IsWidget widget;
    private final RpcErrorHandler rpcErrorHandler;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;

    @Inject
    public LicenseConfigPresenter(LicenseConfigView view,
                                  @LicenseConfigView.LicenseConfigWidget IsWidget widget,
                                  RpcErrorHandler rpcErrorHandler,
                                  XssuiServiceAsync rpcService,
                                  UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
    }

    @Override
    public String mayStop() {
        // The page holds no edits.
        return null;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus bus) {
        // start only attaches the widget; the data arrives through onNewApplicationState.
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        if (!((LicenseConfigState) place).isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        // A new request goes out on every place change; a failure is handed to the shared error
        // handler and leaves the view showing what it showed before.
        rpcService.getLicense(new AsyncCallback<License>() {
            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
            }

            @Override
            public void onSuccess(License license) {
                // The License object is passed to the view as received.
                view.setData(license);
            }
        });
    }
}

/*
 * Presenter for the device manager configuration screen: it loads the config over RPC into the
 * view and saves edits that the view reports. The view's refresh and save observers, wired in the
 * constructor, call load() or setDeviceManagerConfig, and a successful save calls load() again.
 * onNewApplicationState either clears the view or loads it, depending on access. mayStop uses the
 * access check, the loading flag and the view's change state to decide whether to warn about
 * unsaved edits.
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
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.DeviceManagerConfigState;
import com.peldavik.ui.webconsole.client.ui.config.dm.DeviceManagerConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceManagerConfigPresenter extends XssuiActivity {
    private DeviceManagerConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private UserPrivileges userPrivileges;
    private XssuiServiceAsync rpcService;
    private NotificationBar messagingPanel;
    /**
     * True while a getDeviceManagerConfig call is outstanding; load() sets it and both of its
     * callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Null until the first onNewApplicationState call, which is why mayStop checks for null before
     * testing access.
     */
    private DeviceManagerConfigState currentState;

    @Inject
    public DeviceManagerConfigPresenter(DeviceManagerConfigView view,
                                        @DeviceManagerConfigView.DeviceManagerConfigWidget IsWidget widget,
                                        RpcErrorHandler rpcErrorHandler,
                                        XssuiServiceAsync rpcService,
                                        PlaceController controller,
                                        NotificationBar messagingPanel,
                                        GoToTargetObserver observer,
                                        UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.messagingPanel = messagingPanel;
        this.userPrivileges = userPrivileges;
        view.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                load();
            }});
        view.addSaveObserver(new Observer<DeviceManagerConfig>() {
            @Override
            public void update(DeviceManagerConfig config) {
                // Save failures go straight to the notification bar rather than through
                // rpcErrorHandler, so no reload or confirm prompt happens on this path.
                rpcService.setDeviceManagerConfig(config, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable e) {
                        messagingPanel.showMessage("Failed to save Device Manager configuration: " + e.getMessage(),
                                NotificationBar.MessageType.FAILURE);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        messagingPanel.showMessage("Device manager configuration was successfully updated",
                                NotificationBar.MessageType.STATUS);
                        // Reloading after a save replaces the view's data with what the server now
                        // returns.
                        load();
                    }
                });
            }
        });
    }

    @Override
    public String mayStop() {
        // A warning text is returned only when the user has access, no load is running and the
        // view reports changes. Every other path returns null.
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            return null;
        }
        if (loading) {
            return null;
        }
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        }
        return null;
    }

    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The place must be a DeviceManagerConfigState; any other type makes this cast throw
        // ClassCastException.
        currentState = (DeviceManagerConfigState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            // Without access the view is cleared and no RPC is made.
            view.clearAll();
        } else {
            load();
        }
    }

    private void load() {
        loading = true;
        rpcService.getDeviceManagerConfig(new AsyncCallback<DeviceManagerConfig>() {

            @Override
            public void onSuccess(DeviceManagerConfig config) {
                view.setData(config);
                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed load leaves the view's data as it was and hands the error to
                // rpcErrorHandler, which may reload, prompt or show a message.
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }
        });
    }
}

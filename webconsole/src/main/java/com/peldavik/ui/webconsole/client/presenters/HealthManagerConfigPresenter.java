/*
 * Connects the health manager configuration view to the server through the RPC service. A new
 * place is checked for access and then either clears the view or calls load. The view's refresh
 * and save observers reuse that same load path. After a successful save, the presenter shows a
 * status message, fires an HM_CONFIG data change event on the bus stored by start, and reloads.
 * Go-to-target requests from the view are handed to the injected observer. A loading flag held
 * from each fetch until its callback keeps mayStop from prompting about unsaved changes mid-fetch.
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
import com.peldavik.ui.webconsole.client.events.DataChangeEvent;
import com.peldavik.ui.webconsole.client.state.HealthManagerConfigState;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.HealthManagerConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter for the config view of the health manager.
 */
@Singleton
public class HealthManagerConfigPresenter extends XssuiActivity {

    /**
     * Sent with the data change event so listeners can recognise this presenter as its source.
     */
    private static final String CALLER_ID = HealthManagerConfigPresenter.class.getSimpleName();

    private HealthManagerConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private XssuiServiceAsync rpcService;
    private NotificationBar messagingPanel;
    private UserPrivileges userPrivileges;
    /**
     * Null until start runs; the save success handler uses it without a check.
     */
    private EventBus eventBus;
    /**
     * True from the moment load sends its request until either callback runs.
     */
    private boolean loading = false;
    /**
     * Null before the first place arrives; mayStop then skips the access check and falls through
     * to the other tests.
     */
    private HealthManagerConfigState currentState;

    @Inject
    public HealthManagerConfigPresenter(final HealthManagerConfigView view,
                                        @HealthManagerConfigView.HealthManagerConfigWidget IsWidget widget,
                                        RpcErrorHandler rpcErrorHandler,
                                        final XssuiServiceAsync rpcService,
                                        PlaceController controller,
                                        final NotificationBar messagingPanel,
                                        GoToTargetObserver observer,
                                        UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.messagingPanel = messagingPanel;
        this.userPrivileges = userPrivileges;

        // A refresh simply calls load; the view's current contents stay on screen until the reply
        // replaces them.
        view.addRefreshObserver(new Observer<Void>() {

            @Override
            public void update(Void v) {
                load();
            }
        });

        // The view hands over the full edited configuration, and it is sent as is to the RPC
        // service.
        view.addSaveObserver(new Observer<HealthManagerConfig>() {

            @Override
            public void update(HealthManagerConfig config) {
                rpcService.setHealthManagerConfig(config, new AsyncCallback<Void>() {

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the view is not reloaded, so the edits remain and the user
                        // can retry.
                        messagingPanel.showMessage(
                                "Failed to save Health Manager configuration: " +
                                        e.getMessage(),
                                NotificationBar.MessageType.FAILURE
                        );
                    }

                    @Override
                    public void onSuccess(Void v) {
                        messagingPanel.showMessage(
                            "Health manager configuration was successfully updated",
                            NotificationBar.MessageType.STATUS);
                        // The event goes out before load is even called, so listeners learn of the
                        // change before the reloaded values reach the view.
                        eventBus.fireEvent(
                            new DataChangeEvent(DataChangeEvent.DataType.HM_CONFIG, CALLER_ID));
                        load();
                    }
                });
            }
        });

        // Navigation requests raised by the view go straight to the injected observer; this
        // presenter adds no handling of its own.
        view.addGoToTargetObserver(observer);
    }

    /**
     * Returns null to let the user leave freely, or the shared unsaved-changes text. Denied access
     * and a running fetch both return null before the view's edits are checked.
     */
    @Override
    public String mayStop() {
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            // when the user doesn't have permission, the empty view has nothing to
            // save so we can switch without hesitation
            return null;
        }
        if (loading) {
            return null;
        }
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        } else {
            return null;
        }
    }

    /**
     * Shows the widget and keeps the bus; loading is left to onNewApplicationState.
     */
    @Override
    public void start(AcceptsOneWidget widget, EventBus eventBus) {
        this.eventBus = eventBus;
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Unchecked cast: a place of any other type throws ClassCastException.
        currentState = (HealthManagerConfigState) place;

        // Users without access get an emptied view and no server request.
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        load();
    }

    /**
     * Loads the Health Manager configuration from the server.
     */
    private void load() {
        // The view is not reset here, so it keeps its current contents until setData replaces
        // them, and keeps them if the fetch fails.
        loading = true;
        rpcService.getHealthManagerConfig(new AsyncCallback<HealthManagerConfig>() {

            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }

            @Override
            public void onSuccess(HealthManagerConfig config) {
                view.setData(config);
                loading = false;
            }
        });
    }
}

/*
 * Connects the general configuration view to the server through the RPC service. A place change
 * checks the user's access and then either clears the view or fetches the configuration through
 * updateView. The view's refresh observer and save observer both lead back into that same fetch. A
 * successful save shows a status message, refetches, and fires a cluster-name data change event on
 * the bus that start stores, so a save can only succeed cleanly after start has run. A loading
 * flag spans each fetch so that mayStop does not ask about unsaved changes while data is still
 * arriving.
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
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.events.DataChangeEvent;
import com.peldavik.ui.webconsole.client.state.GeneralConfigState;
import com.peldavik.ui.webconsole.client.ui.config.general.GeneralConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.configs.GeneralConfig;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter for the general config view.
 */
@Singleton
public class GeneralConfigPresenter extends XssuiActivity {

    /**
     * Marks this presenter as the source of the data change events it fires, so listeners can tell
     * who raised them.
     */
    private static final String CALLER_ID = GeneralConfigPresenter.class.getSimpleName();

    private GeneralConfigView view;
    private IsWidget widget;
    private UserPrivileges userPrivileges;
    private XssuiServiceAsync rpcService;
    private RpcErrorHandler rpcErrorHandler;
    /**
     * Set when a fetch begins and cleared in both of its callbacks; while it is true, mayStop lets
     * the user leave without checking the view for edits.
     */
    private boolean loading = false;
    /**
     * Null until start runs, and the save success handler dereferences it.
     */
    private EventBus eventBus;
    /**
     * Assigned only in onNewApplicationState; mayStop treats null as "access not yet denied" and
     * goes on to the other checks.
     */
    private GeneralConfigState currentState;

    @Inject
    public GeneralConfigPresenter(GeneralConfigView view,
                                  @GeneralConfigView.GeneralConfigWidget IsWidget widget,
                                  final XssuiServiceAsync rpcservice,
                                  RpcErrorHandler rpcErrorHandler,
                                  final NotificationBar messagePanel,
                                  UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcservice;

        // A refresh from the view refetches from the server through the same path as a place
        // change.
        view.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                updateView();
            }
        });

        // A failed save only shows the error text and leaves the view untouched, so the user's
        // edits survive. A successful save reloads the view from the server.
        view.addSaveObserver(new Observer<UpdateGeneralConfiguration>() {
            @Override
            public void update(UpdateGeneralConfiguration configuration) {
                rpcservice.setGeneralConfig(configuration, new AsyncCallback<Void>() {

                    @Override
                    public void onFailure(Throwable e) {
                        messagePanel.showMessage(
                            "Failed to update configuration: " + e.getMessage(),
                            NotificationBar.MessageType.FAILURE
                        );
                    }

                    @Override
                    public void onSuccess(Void v) {
                        messagePanel.showMessage("Configuration updated.", NotificationBar.MessageType.STATUS);
                        updateView();
                        // The event is fired right after the reload request is sent, so listeners
                        // receive it before the reloaded data reaches the view.
                        eventBus.fireEvent(
                            new DataChangeEvent(DataChangeEvent.DataType.CLUSTER_NAME, CALLER_ID)
                        );
                    }
                });
            }
        });
    }

    /**
     * Returns a confirmation text to block leaving silently, or null to allow it. The checks run
     * in this order: denied access, then a fetch in progress, then edits in the view. For example,
     * with a fetch pending and edits present, it still returns null.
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
     * Places the injected widget in the slot and keeps the bus for later events; no data is
     * fetched here, since onNewApplicationState does that.
     */
    @Override
    public void start(AcceptsOneWidget widget, EventBus eventBus) {
        this.eventBus = eventBus;
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The cast is unchecked, so any place that is not a GeneralConfigState throws
        // ClassCastException here.
        currentState = (GeneralConfigState) place;

        // Without access the view is emptied and no request is sent.
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        updateView();
    }

    /**
     * Updates the general config view with the data retrieved from the server.
     */
    private void updateView() {
        loading = true;
        // The view is reset before the request goes out, not when the reply arrives, so a failed
        // fetch leaves it in its reset state.
        view.reset();
        rpcService.getGeneralConfig(new AsyncCallback<GeneralConfig>() {
            @Override
            public void onSuccess(GeneralConfig config) {
                view.setData(config);
                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                // Clearing loading on failure too keeps mayStop from skipping the unsaved-changes
                // check forever after one failed fetch.
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }
        });
    }
}

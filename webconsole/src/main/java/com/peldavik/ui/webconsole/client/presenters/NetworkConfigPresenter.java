/*
 * Connects the network configuration view to a network config data cache, reading through
 * sendRequest and writing through setConfiguration rather than calling the RPC service directly. A
 * place change checks access, selects the configuration group the view shows, and then fills the
 * view. Refresh requests and successful saves refill it the same way. The loading flag stays set
 * from a request until its success, failure or cancellation callback, so mayStop does not prompt
 * mid-load. No event bus is kept, so this presenter fires no data change events itself.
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
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.NetworkConfigDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.ui.config.network.NetworkConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter for the network config view.
 */
@Singleton
public class NetworkConfigPresenter extends XssuiActivity {

    /**
     * Passed to the cache with every read so the request can be attributed to this presenter.
     */
    private static final String CALLER_ID = NetworkConfigPresenter.class.getSimpleName();
    private final NetworkConfigView networkView;
    private final IsWidget networkWidget;
    private final NetworkConfigDataCache networkConfigDataCache;
    private final UserPrivileges userPrivileges;
    private RpcErrorHandler rpcErrorHandler;
    /**
     * Cleared by all three cache callbacks, so a cancelled request cannot leave it stuck at true.
     */
    private boolean loading = false;
    /**
     * Besides the access checks, it gates updateView, which does nothing while this is null.
     */
    private NetworkConfigState currentState;

    @Inject
    public NetworkConfigPresenter(final NetworkConfigView networkView,
                                  @NetworkConfigView.NetworkConfigWidget IsWidget networkWidget,
                                  final NetworkConfigDataCache networkConfigDataCache,
                                  final RpcErrorHandler rpcErrorHandler,
                                  final UserPrivileges userPrivileges,
                                  final NotificationBar messagePanel) {
        this.networkView = networkView;
        this.networkWidget = networkWidget;
        this.networkConfigDataCache = networkConfigDataCache;
        this.rpcErrorHandler = rpcErrorHandler;
        this.userPrivileges = userPrivileges;

        // Saves go through the cache's setConfiguration, not straight to an RPC call.
        networkView.addSaveObserver(new Observer<NetworkConfig>() {
            @Override
            public void update(NetworkConfig config) {
                networkConfigDataCache.setConfiguration(config, new AsyncCallback<Void>() {

                    @Override
                    public void onSuccess(Void v) {
                        messagePanel.showMessage("Network configuration updated.",
                                NotificationBar.MessageType.STATUS);
                        // Only success refills the view; on failure the edits stay in place for
                        // another attempt.
                        updateView();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        messagePanel.showMessage(
                            "Failed to save network configuration: " + e.getMessage(),
                            NotificationBar.MessageType.FAILURE
                        );
                    }
                });
            }
        });

        // A refresh from the view follows the same path as the reload after a save.
        networkView.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                updateView();
            }
        });
    }

    /**
     * Returns null to allow leaving, or the unsaved-changes text when the view holds edits. Denied
     * access and an active load both short-circuit to null first.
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
        if (networkView.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        } else {
            return null;
        }
    }

    /**
     * The bus is not stored because this presenter fires no events.
     */
    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(networkWidget);
        this.networkView.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Unchecked cast: only a NetworkConfigState place may reach this presenter, otherwise
        // ClassCastException is thrown.
        currentState = (NetworkConfigState) place;

        if (!currentState.isAccessGranted(userPrivileges)) {
            this.networkView.clearAll();
            return;
        }
        // valueOf needs the place's group string to match a NetworkConfigGroup constant name
        // exactly. An unknown name throws IllegalArgumentException and a null one throws
        // NullPointerException, and either happens before any data is requested.
        networkView.setViewByTheGroup(
            NetworkConfigState.NetworkConfigGroup.valueOf(currentState.getGroup())
        );
        updateView();
    }

    /**
     * Fills the view with the data that came from the cache.
     */
    private void updateView() {
        // A refresh or save success that happens before the first place leaves the view untouched
        // and leaves loading false.
        if (currentState == null) {
            return;
        }

        loading = true;
        // The view is reset before the request is sent, so it stays reset if the request fails or
        // is cancelled.
        networkView.reset();

        networkConfigDataCache.sendRequest(
            true,
            CALLER_ID,
            "",
            new AbstractDataModel.ResponseCallback<NetworkConfig>() {
                @Override
                public void onSuccess(NetworkConfig config) {
                    networkView.setData(config);
                    loading = false;
                }

                @Override
                public void onFailure(Throwable e) {
                    rpcErrorHandler.handleRpcError(e);
                    loading = false;
                }

                @Override
                public void onCancelled() {
                    loading = false;
                }
            }
        );
    }
}

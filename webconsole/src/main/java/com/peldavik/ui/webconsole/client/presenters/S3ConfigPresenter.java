/*
 * Presents the S3 gateway configuration screen: it loads an S3ProxyConfig over RPC into the view,
 * saves edits back, and warns before navigating away from unsaved edits. The constructor registers
 * view observers, so refresh runs load and save calls setS3ProxyConfig. onNewApplicationState
 * starts the first load when the place grants access, and start attaches the widget and stores the
 * event bus. A successful save fires a DataChangeEvent on that bus, shows a status message and
 * reloads. The loading flag, set by load and cleared by either RPC callback, is read by mayStop.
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
import com.peldavik.ui.webconsole.client.state.S3ConfigState;
import com.peldavik.ui.webconsole.client.ui.config.s3.S3ConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar.MessageType;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class S3ConfigPresenter extends XssuiActivity {

    /**
     * Sent as the source tag of each DataChangeEvent this presenter fires; the simple class name
     * yields "S3ConfigPresenter".
     */
    private static final String CALLER_ID = S3ConfigPresenter.class.getSimpleName();

    private S3ConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private XssuiServiceAsync rpcService;
    private NotificationBar messagingPanel;
    private UserPrivileges userPrivileges;
    /**
     * Assigned only in start; the save success callback fires events on it, so start must have run
     * before a save completes.
     */
    private EventBus eventBus ;
    /**
     * True from the start of load until its RPC callback runs, whether it succeeds or fails.
     */
    private boolean loading = false;
    /**
     * Last place passed to onNewApplicationState; while it is still null, mayStop skips the access
     * check.
     */
    private S3ConfigState currentState;

    @Inject
    public S3ConfigPresenter(
            final S3ConfigView view,
            @S3ConfigView.S3ConfigWidget IsWidget widget,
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

        view.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                S3ConfigPresenter.this.load();
            }
        });
        view.addSaveObserver(new Observer<S3ProxyConfig>() {
            @Override
            public void update(S3ProxyConfig config) {
                // Failure is shown in the notification bar with the exception text instead of
                // going through rpcErrorHandler; no reload runs, so the view keeps the user's
                // edits.
                rpcService.setS3ProxyConfig(config, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable e) {
                        messagingPanel.showMessage(
                                "Failed to save the S3 Gateway configuration: "
                                        + e.getMessage(),
                                MessageType.FAILURE);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        eventBus.fireEvent(new DataChangeEvent(DataChangeEvent.DataType.S3_CONFIG, CALLER_ID));
                        messagingPanel.showMessage(
                                "Configuration was successfully updated",
                                MessageType.STATUS);
                        // Reloading puts the server's stored config back into the view and sets
                        // loading again until the fetch returns.
                        S3ConfigPresenter.this.load();
                    }
                });

            }

        });
        // Navigation requests from the view go straight to the injected observer, not through this
        // presenter.
        view.addGoToTargetObserver(observer);
    }

    @Override
    public String mayStop() {
        // Without access the view was cleared in onNewApplicationState, so there is nothing to
        // lose and navigation may proceed.
        if (this.currentState != null && !this.currentState.isAccessGranted(this.userPrivileges)) {
            return null; // we have no unsaved data
        }
        // While a fetch is pending the view's contents are about to be replaced, so they are not
        // counted as edits.
        if (loading) {
            return null;
        }
        // A non-null return is the warning text shown before leaving; null means no warning.
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        } else {
            return null;
        }
    }

    @Override
    public void start(AcceptsOneWidget widget, EventBus eventBus) {
        this.eventBus = eventBus;
        // This presenter is a singleton, so the same widget instance is attached on every start.
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        this.currentState = (S3ConfigState) place;
        // Denied users get an emptied view and no RPC fetch.
        if (!this.currentState.isAccessGranted(this.userPrivileges)) {
            view.clearAll();
            return;
        }

        load();
    }

    private void load() {
        loading = true;

        rpcService.getS3Config(new AsyncCallback<S3ProxyConfig>() {

            @Override
            public void onSuccess(S3ProxyConfig config) {
                view.setData(config);

                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                // Errors go to the shared handler; the flag is still cleared, otherwise mayStop
                // would never warn about edits again.
                rpcErrorHandler.handleRpcError(e);

                loading = false;
            }

        });
    }
}

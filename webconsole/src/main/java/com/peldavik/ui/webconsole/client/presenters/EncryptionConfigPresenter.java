/*
 * Shows the key store status on the file encryption page and sends the key store actions the user
 * picks. Each new place with access calls load. load fetches the status over RPC and passes it to
 * the view with a flag derived from the user's FULL access to the encryption feature. An action
 * request goes to the RPC service. On success a message matching the action is shown and load runs
 * again, so the page shows the state after the action. Failures go to the shared RPC error
 * handler.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.EncryptionConfigState;
import com.peldavik.ui.webconsole.client.ui.config.encryption.EncryptionConfigView;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter of the file encryption page: shows the key store's state and runs its actions. The
 * actions are disabled without the licensed encryption feature.
 */
@Singleton
public class EncryptionConfigPresenter extends XssuiActivity {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Key store initialized and unlocked")
        String initialized();

        @DefaultMessage("Master key created")
        String masterKeyCreated();

        @DefaultMessage("Key store unlocked")
        String unlocked();

        @DefaultMessage("Key store action done")
        String done();
    }

    /**
     * GWT.create supplies the generated implementation of the message interface.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final EncryptionConfigView view;
    private final IsWidget widget;
    private final RpcErrorHandler rpcErrorHandler;
    private final XssuiServiceAsync rpcService;
    private final NotificationBar messagingPanel;
    private final UserPrivileges userPrivileges;
    private EncryptionConfigState currentState;

    @Inject
    public EncryptionConfigPresenter(EncryptionConfigView view,
                                     @EncryptionConfigView.EncryptionConfigWidget IsWidget widget,
                                     RpcErrorHandler rpcErrorHandler,
                                     XssuiServiceAsync rpcService,
                                     NotificationBar messagingPanel,
                                     GoToTargetObserver observer,
                                     UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.messagingPanel = messagingPanel;
        this.userPrivileges = userPrivileges;

        view.addActionObserver(new Observer<KeyStoreActionRequest>() {
            @Override
            public void update(final KeyStoreActionRequest request) {
                rpcService.requestKeyStoreAction(request, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable e) {
                        rpcErrorHandler.handleRpcError(e);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        // The text is chosen from the request's own action, captured as final, so
                        // it names the action that was actually sent.
                        messagingPanel.showMessage(actionMessage(request.getAction()),
                                NotificationBar.MessageType.STATUS);
                        // Fetches the status again, so the view shows the key store as it is after
                        // the action.
                        load();
                    }
                });
            }
        });
        view.addGoToTargetObserver(observer);
    }

    private static String actionMessage(KeyStoreActionRequest.KeystoreAction action) {
        // Three actions have their own text; any other KeystoreAction constant gets the generic
        // done message.
        switch (action) {
        case INIT_AND_UNLOCK:
            return MESSAGES.initialized();
        case CREATE_MASTER_KEY:
            return MESSAGES.masterKeyCreated();
        case UNLOCK:
            return MESSAGES.unlocked();
        default:
            return MESSAGES.done();
        }
    }

    @Override
    public String mayStop() {
        // The page holds no edits.
        return null;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus bus) {
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (EncryptionConfigState) place;
        // Without access the view is cleared and no status request is sent.
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        load();
    }

    private void load() {
        // Every call sends a new request and nothing is cached; the view changes only on success,
        // so after a failure it keeps the earlier status.
        rpcService.getEncryptStatus(new AsyncCallback<KeyStoreStatus>() {
            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
            }

            @Override
            public void onSuccess(KeyStoreStatus status) {
                // The flag is true when the user lacks FULL access to FEATURE_ENCRYPTION, and it
                // is computed again on each answer, not stored.
                view.setData(status, !userPrivileges.hasAccessToFeature(
                        UserPrivileges.UiFeature.FEATURE_ENCRYPTION, UserPrivileges.AccessType.FULL));
            }
        });
    }
}

/*
 * Presents the SMTP server configuration screen: it loads an SmtpServerConfig over RPC into the
 * view, saves edits, sends an e-mail described by the view, and warns before leaving with unsaved
 * edits. Observers registered in the constructor route the view's refresh, save and send actions
 * to load, requestSetSmtpServerConfig and sendEmail. onNewApplicationState starts the first load
 * when the place grants access. start only attaches the widget and ignores the event bus, so saves
 * here fire no DataChangeEvent. A successful save shows a status message and reloads, and the
 * loading flag set by load is read by mayStop.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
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
import com.peldavik.ui.webconsole.client.state.SmtpConfigState;
import com.peldavik.ui.webconsole.client.ui.config.smtp.SmtpConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar.MessageType;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SmtpConfigPresenter extends XssuiActivity {

    /**
     * GWT i18n messages for this screen; each method returns its DefaultMessage with {0} replaced
     * by the first argument.
     */
    public interface WidgetMessages extends Messages {
        @Description("Message for successfully sent e-mail")
        @DefaultMessage("Email has been sent to {0}")
        String emailSent(String adresses);

        @Description("Message for successfully updated smtp server configuration.")
        @DefaultMessage("SMTP configuration updated")
        String smtpUpdated();
    }

    /**
     * The implementation of the interface is obtained through GWT deferred binding.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private SmtpConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private XssuiServiceAsync rpcService;
    private NotificationBar messagingPanel;
    private final UserPrivileges userPrivileges;
    /**
     * True while a getSmtpServerConfig call is pending; cleared by either callback.
     */
    private boolean loading = false;
    /**
     * Null until the first place arrives; while it is null, mayStop skips the access check.
     */
    private SmtpConfigState currentState;

    @Inject
    public SmtpConfigPresenter(
            final SmtpConfigView view,
            @SmtpConfigView.SmtpConfigWidget IsWidget widget,
            final RpcErrorHandler rpcErrorHandler,
            final XssuiServiceAsync rpcService,
            PlaceController controller,
            final NotificationBar messagingPanel,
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
                SmtpConfigPresenter.this.load();
            }
        });
        view.addSaveObserver(new Observer<SmtpServerConfig>() {
            @Override
            public void update(SmtpServerConfig config) {
                requestSetSmtpServerConfig(config);
            }
        });
        // Sending reports errors through rpcErrorHandler, unlike saving, and does not reload the
        // view.
        view.addSendEmailObserver(new Observer<EmailDescriptor>() {
            @Override
            public void update(final EmailDescriptor value) {

                rpcService.sendEmail(value, new AsyncCallback<Void>() {
                                         @Override
                                         public void onFailure(Throwable e) {
                                             rpcErrorHandler.handleRpcError(e);
                                         }

                                         @Override
                                         public void onSuccess(Void v) {
                                             // The recipient addresses are formatted with their
                                             // own toString and substituted for {0}.
                                             messagingPanel.showMessage(
                                                     MESSAGES.emailSent(value.getRecipientAddresses().toString()),
                                                     MessageType.STATUS);
                                         }
                                     }

                );
            }
        });
    }

    @Override
    public String mayStop() {
        // There is nothing to lose without access, because onNewApplicationState already cleared
        // the view.
        if (this.currentState != null && !this.currentState.isAccessGranted(this.userPrivileges)) {
            return null; // we have no unsaved data
        }
        // A pending fetch will overwrite the view, so its current contents are not treated as
        // edits.
        if (loading) {
            return null;
        }
        // A non-null return is the warning shown before navigating away; null lets navigation
        // proceed silently.
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        } else {
            return null;
        }
    }

    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        this.currentState = (SmtpConfigState) place;
        // Denied users get an emptied view and no fetch.
        if (!this.currentState.isAccessGranted(this.userPrivileges)) {
            view.clearAll();
            return;
        }
        load();
    }

    private void load() {
        loading = true;

        rpcService.getSmtpServerConfig(new AsyncCallback<SmtpServerConfig>() {

            @Override
            public void onSuccess(SmtpServerConfig config) {
                view.setData(config);

                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                // The flag is cleared on failure too, otherwise mayStop would never warn about
                // unsaved edits again.
                rpcErrorHandler.handleRpcError(e);

                loading = false;
            }

        });
    }

    /**
     * Saves the config. On failure the message carries the exception text, and the view keeps its
     * edits because no reload runs.
     */
    private void requestSetSmtpServerConfig(SmtpServerConfig config) {
        this.rpcService.setSmtpServerConfig(config, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable e) {
                messagingPanel.showMessage(
                        "Failed to save SMTP server configuration: "
                                + e.getMessage(),
                        MessageType.FAILURE);
            }

            @Override
            public void onSuccess(Void v) {
                messagingPanel.showMessage(MESSAGES.smtpUpdated(), MessageType.STATUS);
                // Reloading refreshes the view from the server's stored config and sets loading
                // again until the fetch returns.
                load();
            }
        });
    }

}
